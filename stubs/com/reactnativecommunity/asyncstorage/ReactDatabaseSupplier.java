// Stand-in for the AsyncStorage database of the npm package @react-native-async-storage/async-storage
// (not served as a Maven artifact): a SQLite key/value table "catalystLocalStorage" that
// platform/PreferencesStore reads and writes. Only the members its callers use.
package com.reactnativecommunity.asyncstorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReactDatabaseSupplier extends SQLiteOpenHelper {

    private static ReactDatabaseSupplier instance;
    private final Context context;

    private ReactDatabaseSupplier(Context context) {
        super(context, "AsyncStorage", null, 1);
        this.context = context;
    }

    public static synchronized ReactDatabaseSupplier getInstance(Context context) {
        // One helper per application (a new application, as in each test, gets its own).
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                instance.close();
            }
            instance = new ReactDatabaseSupplier(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE catalystLocalStorage (key TEXT PRIMARY KEY, value TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The open, writable database. */
    public synchronized SQLiteDatabase get() {
        return getWritableDatabase();
    }
}
