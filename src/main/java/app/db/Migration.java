/*
 * Abstract step that upgrades a SQLite database from startVersion to endVersion; subclasses supply
 * the schema changes in migrate.
 */
package app.db;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class Migration {

    public final int startVersion;
    public final int endVersion;

    public Migration(int startVersion, int endVersion) {
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }

    public abstract void migrate(SupportSQLiteDatabase database);

}
