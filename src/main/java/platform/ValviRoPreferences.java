package platform;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;

/** Helper class for storing and retrieving different app preferences. */
public class ValviRoPreferences {

  /**
   * Returns android {@link SharedPreferences} on unencrypted storage. There is no automatic encryption/decryption
   * on values. If you need encrypted storage use {@link #getEncryptedPreferences(Context)}.
   *
   * @param context current context
   * @return SharedPreferences
   */
  public static SharedPreferences getPreferences(Context context) {
    // The file is named after the package, so all callers share one unencrypted preferences file
    // per app; MODE_PRIVATE keeps it to this app.
    String preferenceKey = context.getPackageName();
    return context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
  }

  /**
   * Returns editor for {@link SharedPreferences} on unencrypted storage.
   * There is no automatic encryption/decryption on values.
   * If you need encrypted storage use {@link #getEncryptedPreferences(Context)}.
   *
   * @param context current context
   * @return SharedPreferences.Editor
   */
  public static SharedPreferences.Editor getPreferencesEditor(Context context) {
    return getPreferences(context).edit();
  }

  /**
   * Removes all preferences with provided keys from the unencrypted android {@link SharedPreferences}.
   *
   * @param context current context
   * @param keys keys which shall be removed from preferences
   */
  public static void removeKeys(Context context, String... keys) {
    // One editor and a single synchronous commit apply all removals together. An empty keys array
    // still commits an unchanged editor.
    SharedPreferences.Editor editor = getPreferencesEditor(context);
    for (String key : keys) {
      editor.remove(key);
    }
    editor.commit();
  }

  /**
   * Returns android {@link SharedPreferences} on encrypted storage. Keys and values are
   * encrypted/decrypted automatically.
   *
   * @param context current context
   * @return SharedPreferences
   * @throws GeneralSecurityException if the encrypted preferences cannot be set up
   * @throws IOException if file I/O fails while setting up the encrypted preferences
   */
  public static SharedPreferences getEncryptedPreferences(Context context)
      throws GeneralSecurityException, IOException {
    // This is a separate file from getPreferences, so values stored through one are not visible
    // through the other. Each call builds a new instance and may throw either checked exception.
    String prefName = "encrypted_preferences";
    return EncryptedSharedPreferences.create(
            prefName,
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
  }
}
