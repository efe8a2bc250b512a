/*
 * Implements the Room database for the single WelnovanStatsEntity table. welnovanStatsDao hands
 * out one shared DAO that is created lazily and guarded for concurrent first calls.
 * createOpenHelper wires a RoomOpenHelper delegate for schema version 1, which creates the table
 * on a new file, checks the on-disk schema against the expected columns on open, and forwards
 * lifecycle events to registered callbacks. clearAllTables empties the table inside a transaction
 * and then compacts the file.
 */
package com.welnovan.sdk.monitoring;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("all")
public final class MonitoringDatabase_Impl extends MonitoringDatabase {
  /**
   * Volatile so a thread that sees a non-null reference on the unlocked fast path also sees a
   * fully constructed DAO.
   */
  private volatile WelnovanStatsEntityDao _welnovanStatsEntityDao;

  @Override
  public WelnovanStatsEntityDao welnovanStatsDao() {
    // Fast path without locking once the DAO exists.
    if (_welnovanStatsEntityDao != null) {
      return _welnovanStatsEntityDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because another thread may have created the DAO while this
        // one waited, so only one instance is ever stored.
        if(_welnovanStatsEntityDao == null) {
          _welnovanStatsEntityDao = new WelnovanStatsEntityDao_Impl(this);
        }
        return _welnovanStatsEntityDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless the configuration allows main-thread
    // queries, because the delete and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction, and endTransaction in the finally block rolls it back if
      // execSQL throws.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `WelnovanStatsEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint comes first so that VACUUM can rewrite the whole file. SQLite
      // refuses VACUUM inside a transaction, so it is skipped while an outer transaction is still
      // open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps stay empty and only WelnovanStatsEntity is
    // tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only WelnovanStatsEntity is observed, so observers registered on that table are notified
    // after writes to it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "WelnovanStatsEntity");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version. The first hash string must equal the value that
    // createAllTables writes into room_master_table, and RoomOpenHelper compares the stored value
    // on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite primary key allows at most one row per welnovanId and date. The battery
        // and activeTime columns are nullable, so a row can hold basic data without Eddystone
        // data.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WelnovanStatsEntity` (`welnovanId` TEXT NOT NULL, `date` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `pushed` INTEGER NOT NULL, `batteryPct` INTEGER, `batteryMV` INTEGER, `activeTime` INTEGER, PRIMARY KEY(`welnovanId`, `date`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This stored identity hash is what later opens compare against, so it must be kept
        // identical to the one passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bcf9687ab35c324fa7c516b374921fe2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `WelnovanStatsEntity`");
        // mCallbacks is null when no callbacks were registered, so each callback loop checks for
        // null first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker initialised before the callbacks
        // run, so callbacks see a usable database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // The capacity of 7 matches the seven columns declared in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsWelnovanStatsEntity = new HashMap<String, TableInfo.Column>(7);
        // The fourth argument is the position in the primary key: welnovanId is 1 and date is 2,
        // other columns 0; a changed order fails validation.
        _columnsWelnovanStatsEntity.put("welnovanId", new TableInfo.Column("welnovanId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelnovanStatsEntity.put("date", new TableInfo.Column("date", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelnovanStatsEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelnovanStatsEntity.put("pushed", new TableInfo.Column("pushed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelnovanStatsEntity.put("batteryPct", new TableInfo.Column("batteryPct", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelnovanStatsEntity.put("batteryMV", new TableInfo.Column("batteryMV", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelnovanStatsEntity.put("activeTime", new TableInfo.Column("activeTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWelnovanStatsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWelnovanStatsEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWelnovanStatsEntity = new TableInfo("WelnovanStatsEntity", _columnsWelnovanStatsEntity, _foreignKeysWelnovanStatsEntity, _indicesWelnovanStatsEntity);
        final TableInfo _existingWelnovanStatsEntity = TableInfo.read(_db, "WelnovanStatsEntity");
        // TableInfo equality compares columns, foreign keys and indices. A mismatch returns a
        // failed result carrying the expected and found descriptions, and that failure makes
        // opening the database fail.
        if (! _infoWelnovanStatsEntity.equals(_existingWelnovanStatsEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "WelnovanStatsEntity(com.welnovan.sdk.monitoring.WelnovanStatsEntity).\n"
                  + " Expected:\n" + _infoWelnovanStatsEntity + "\n"
                  + " Found:\n" + _existingWelnovanStatsEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "bcf9687ab35c324fa7c516b374921fe2", "4b43d34d34cb338f2d1ea1a7b87e599f");
    // The helper uses the configured name and this callback. The actual SQLite helper comes from
    // the factory in the configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps the DAO to the converter classes it declares, so Room can check that those converters
    // are supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(WelnovanStatsEntityDao.class, WelnovanStatsEntityDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
