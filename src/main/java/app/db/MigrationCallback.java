/*
 * Single-method hook handed a SupportSQLiteDatabase to run migration work on.
 */
package app.db;

import androidx.sqlite.db.SupportSQLiteDatabase;

public interface MigrationCallback {

    void migrate(SupportSQLiteDatabase database);
}
