package platform;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.reactnativecommunity.asyncstorage.ReactDatabaseSupplier;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

/**
 * A class that provides shared access to the preferences store.
 * Values are kept either in the encrypted preferences or in the AsyncStorage database,
 * depending on the key.
 */
public final class PreferencesStore {

  /**
   * Keys whose values are kept in the encrypted preferences instead of the AsyncStorage table.
   */
  public static final List<String> SECURE_KEYS = Arrays.asList("CONNECTION_TOKEN_KEY", "REFRESH_TOKEN");


  /**
   * The three matchers are identical exact, case-sensitive comparisons. A null key matches none of
   * them and goes to the database.
   */
  private static boolean keyMatchesForGet(String key, String secureKey) {
    return secureKey.equals(key);
  }
  private static boolean keyMatchesForGetDefault(String key, String secureKey) {
    return secureKey.equals(key);
  }
  private static boolean keyMatchesForSet(String key, String secureKey) {
    return secureKey.equals(key);
  }


  /**
   * Get value of a preference from either encrypted SharedPrefs or the AsyncStorage database
   * based on the key.
   *
   * @param context calling context
   * @param key Preference name
   * @return Local value of received preference or null if not found
   */
  public static String getItem(Context context, String key) {
    String localValue;
    // Secure keys never fall through to the database. If the encrypted preferences cannot be
    // opened, the result is null.
    if (SECURE_KEYS.stream().anyMatch(secureKey -> keyMatchesForGet(key, secureKey))) {
      try {
        localValue = ValviRoPreferences.getEncryptedPreferences(context).getString(key, null);
      } catch (GeneralSecurityException | IOException e) {
        localValue = null;
      }
      return localValue;
    }

    Cursor c = null;
    try {
      ReactDatabaseSupplier dbHelper = ReactDatabaseSupplier.getInstance(context);
      SQLiteDatabase db = dbHelper.getReadableDatabase();
      // The whole table is read and keys are compared here, so the cost grows with the row count;
      // the first matching row wins.
      c = db.query(
          "catalystLocalStorage",
          new String[] {"key", "value"},
          null, null, null, null, null);

      if (c.moveToFirst()) {
        do {
          String storedKey = c.getString(c.getColumnIndex("key"));
          String storedVal = c.getString(c.getColumnIndex("value"));

          if (storedKey.equals(key)) {
            return storedVal;
          }
        } while (c.moveToNext());
      }
    } finally {
      // Runs on every exit, including the return from inside the loop.
      if (c != null) {
        c.close();
      }
    }
    // Reached both for an empty table and for a key with no row.
    return null;
  }

  /**
   * Get value of a preference from either encrypted SharedPrefs or the AsyncStorage database
   * based on the key.
   *
   * @param context calling context
   * @param key Preference name
   * @param fallback Fallback value in case of null
   * @return Local value of received preference, or fallback if it is not found in the database
   *     or the encrypted preferences cannot be opened
   */
  public static String getItemOrDefault(Context context, String key, String fallback) {
    String localValue;
    if (SECURE_KEYS.stream().anyMatch(secureKey -> keyMatchesForGetDefault(key, secureKey))) {
      try {
        localValue = ValviRoPreferences.getEncryptedPreferences(context).getString(key, fallback);
      } catch (GeneralSecurityException | IOException e) {
        // In this branch, a missing key or a failure to open the encrypted preferences yields fallback.
        localValue = fallback;
      }
      return localValue;
    }

    Cursor c = null;
    try {
      ReactDatabaseSupplier dbHelper = ReactDatabaseSupplier.getInstance(context);
      SQLiteDatabase db = dbHelper.getReadableDatabase();
      c = db.query(
              "catalystLocalStorage",
              new String[] {"key", "value"},
              null, null, null, null, null);

      if (c.moveToFirst()) {
        do {
          String storedKey = c.getString(c.getColumnIndex("key"));
          String storedVal = c.getString(c.getColumnIndex("value"));

          if (storedKey.equals(key)) {
            return storedVal;
          }
        } while (c.moveToNext());
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return fallback;
  }

  /**
   * Sets the value of a preference to either encrypted SharedPrefs or the AsyncStorage database
   * based on the key.
   *
   * @param context calling context
   * @param key Preference name
   * @param value prefs value that needs to be set to the preference
   */
  public static void setItem(Context context, String key, String value) {
    if (SECURE_KEYS.stream().anyMatch(secureKey -> keyMatchesForSet(key, secureKey))) {
      try {
        // commit() writes synchronously, and a null value removes the key. If the encrypted
        // preferences cannot be opened, the write is dropped silently.
        ValviRoPreferences.getEncryptedPreferences(context)
            .edit()
            .putString(key, value)
            .commit();
      } catch (GeneralSecurityException | IOException e) {
        // Write failures are ignored.
      }
      return;
    }

    ReactDatabaseSupplier dbHelper = ReactDatabaseSupplier.getInstance(context);
    SQLiteStatement statement = dbHelper.get()
        .compileStatement("INSERT OR REPLACE INTO catalystLocalStorage VALUES (?, ?);");
    dbHelper.get().beginTransaction();
    try {
      statement.clearBindings();
      statement.bindString(1, key);
      // bindString rejects null, so value must be non-null for keys outside SECURE_KEYS.
      statement.bindString(2, value);
      statement.execute();
      dbHelper.get().setTransactionSuccessful();
    } finally {
      dbHelper.get().endTransaction();
      statement.close();
    }
  }
}
