/*
 * Implements WelnovanStatsEntityDao with Room's statement adapters. Each insert, update and delete
 * shape is prepared once in the constructor and reused. Every method runs its statement inside a
 * database transaction that commits only if setTransactionSuccessful is reached. Insert adapters
 * write the core columns plus one update type's extra columns with INSERT OR IGNORE. Update
 * adapters rewrite the same columns, matched on welnovanId and date. The upsert overrides wrap the
 * abstract class's logic in one outer transaction. getPushableItems maps cursor rows back into
 * WelnovanStatsEntity objects.
 */
package com.welnovan.sdk.monitoring;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WelnovanStatsEntityDao_Impl extends WelnovanStatsEntityDao {
  // All adapters, queries and transactions go through this database; it is set once in the
  // constructor.
  private final RoomDatabase __db;

  // Writes a new row from a basic update; it is prepared once and reused for every insertBasic
  // call, single or batch.
  private final EntityInsertionAdapter<WelnovanStatsBasicUpdate> __insertionAdapterOfWelnovanStatsBasicUpdateAsWelnovanStatsEntity;

  private final EntityInsertionAdapter<WelnovanStatsEddystoneUpdate> __insertionAdapterOfWelnovanStatsEddystoneUpdateAsWelnovanStatsEntity;

  // Rewrites an existing row from a basic update, matched by the welnovanId and date key; the
  // Eddystone adapter below does the same for its columns.
  private final EntityDeletionOrUpdateAdapter<WelnovanStatsBasicUpdate> __updateAdapterOfWelnovanStatsBasicUpdateAsWelnovanStatsEntity;

  private final EntityDeletionOrUpdateAdapter<WelnovanStatsEddystoneUpdate> __updateAdapterOfWelnovanStatsEddystoneUpdateAsWelnovanStatsEntity;

  // Rewrites only the four core columns; updatePush uses it, so stored battery and active-time
  // values stay untouched.
  private final EntityDeletionOrUpdateAdapter<WelnovanStatsCore> __updateAdapterOfWelnovanStatsCoreAsWelnovanStatsEntity;

  // Compiled delete statement, acquired and released around each deleteOlderThan call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  public WelnovanStatsEntityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWelnovanStatsBasicUpdateAsWelnovanStatsEntity = new EntityInsertionAdapter<WelnovanStatsBasicUpdate>(__db) {
      @Override
      public String createQuery() {
        // batteryMV and activeTime are left out, so a row first created by a basic update has them
        // NULL until an Eddystone update fills them. On a key clash the row is skipped and the
        // insert reports -1.
        return "INSERT OR IGNORE INTO `WelnovanStatsEntity` (`welnovanId`,`date`,`timestamp`,`pushed`,`batteryPct`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelnovanStatsBasicUpdate value) {
        // Strings bind as NULL only if a caller set them to null, since the fields start as empty
        // strings.
        if (value.welnovanId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.welnovanId);
        }
        if (value.date == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.date);
        }
        // Bound as is, which is Long.MIN_VALUE if never filled.
        stmt.bindLong(3, value.timestamp);
        final int _tmp;
        // Stored as 1 or 0, the values that the pushed = 0 and pushed = (1) queries test.
        _tmp = value.pushed ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.batteryPct == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.batteryPct);
        }
      }
    };
    this.__insertionAdapterOfWelnovanStatsEddystoneUpdateAsWelnovanStatsEntity = new EntityInsertionAdapter<WelnovanStatsEddystoneUpdate>(__db) {
      @Override
      public String createQuery() {
        // Mirrors the basic insert but writes batteryMV and activeTime, so a new row gets a NULL
        // batteryPct.
        return "INSERT OR IGNORE INTO `WelnovanStatsEntity` (`welnovanId`,`date`,`timestamp`,`pushed`,`batteryMV`,`activeTime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelnovanStatsEddystoneUpdate value) {
        if (value.welnovanId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.welnovanId);
        }
        if (value.date == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.date);
        }
        stmt.bindLong(3, value.timestamp);
        final int _tmp;
        _tmp = value.pushed ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.batteryMV == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.batteryMV);
        }
        if (value.activeTime == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.activeTime);
        }
      }
    };
    this.__updateAdapterOfWelnovanStatsBasicUpdateAsWelnovanStatsEntity = new EntityDeletionOrUpdateAdapter<WelnovanStatsBasicUpdate>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT aborts on a constraint clash. SET rewrites the key with the same values
        // the WHERE matches, so only non-key columns really change. pushed is written from the
        // object each time, and it is false unless the caller set it.
        return "UPDATE OR ABORT `WelnovanStatsEntity` SET `welnovanId` = ?,`date` = ?,`timestamp` = ?,`pushed` = ?,`batteryPct` = ? WHERE `welnovanId` = ? AND `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelnovanStatsBasicUpdate value) {
        if (value.welnovanId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.welnovanId);
        }
        if (value.date == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.date);
        }
        stmt.bindLong(3, value.timestamp);
        final int _tmp;
        _tmp = value.pushed ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.batteryPct == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.batteryPct);
        }
        // WHERE placeholders 6 and 7 take the key again, after the five SET values.
        if (value.welnovanId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.welnovanId);
        }
        if (value.date == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.date);
        }
      }
    };
    this.__updateAdapterOfWelnovanStatsEddystoneUpdateAsWelnovanStatsEntity = new EntityDeletionOrUpdateAdapter<WelnovanStatsEddystoneUpdate>(__db) {
      @Override
      public String createQuery() {
        // Same as the basic update with batteryMV and activeTime instead of batteryPct, so
        // batteryPct keeps its stored value.
        return "UPDATE OR ABORT `WelnovanStatsEntity` SET `welnovanId` = ?,`date` = ?,`timestamp` = ?,`pushed` = ?,`batteryMV` = ?,`activeTime` = ? WHERE `welnovanId` = ? AND `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelnovanStatsEddystoneUpdate value) {
        if (value.welnovanId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.welnovanId);
        }
        if (value.date == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.date);
        }
        stmt.bindLong(3, value.timestamp);
        final int _tmp;
        _tmp = value.pushed ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.batteryMV == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.batteryMV);
        }
        if (value.activeTime == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.activeTime);
        }
        // The key goes to WHERE placeholders 7 and 8, after the six SET values.
        if (value.welnovanId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.welnovanId);
        }
        if (value.date == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.date);
        }
      }
    };
    this.__updateAdapterOfWelnovanStatsCoreAsWelnovanStatsEntity = new EntityDeletionOrUpdateAdapter<WelnovanStatsCore>(__db) {
      @Override
      public String createQuery() {
        // Leaves batteryPct, batteryMV and activeTime as stored.
        return "UPDATE OR ABORT `WelnovanStatsEntity` SET `welnovanId` = ?,`date` = ?,`timestamp` = ?,`pushed` = ? WHERE `welnovanId` = ? AND `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelnovanStatsCore value) {
        if (value.welnovanId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.welnovanId);
        }
        if (value.date == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.date);
        }
        stmt.bindLong(3, value.timestamp);
        final int _tmp;
        _tmp = value.pushed ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.welnovanId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.welnovanId);
        }
        if (value.date == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.date);
        }
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes pushed rows whose date string sorts below the argument; executeUpdateDelete
        // returns the count of removed rows.
        final String _query = "DELETE FROM WelnovanStatsEntity WHERE date < (?) AND pushed = (1)";
        return _query;
      }
    };
  }

  // No type converters are needed, as every column is a String, a number or a boolean.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  int deleteOlderThan(String date) {
    // Room check that this blocking call is not made from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement; it is bound fresh on each call and handed back in
    // finally, even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
    int _argIndex = 1;
    // A null cutoff binds NULL, and since a comparison with NULL is never true, nothing is
    // deleted.
    if (date == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, date);
    }
    // Commits only after executeUpdateDelete returns; if it throws, endTransaction rolls back.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOlderThan.release(_stmt);
    }
  }

  @Override
  List<WelnovanStatsEntity> getPushableItems() {
    final String _sql = "SELECT * FROM WelnovanStatsEntity WHERE pushed = 0";
    // Pooled query object with zero arguments, returned to the pool in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread and blocks until the cursor is ready.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name, so column order in the table does not matter;
      // a missing column throws.
      final int _cursorIndexOfWelnovanId = CursorUtil.getColumnIndexOrThrow(_cursor, "welnovanId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPushed = CursorUtil.getColumnIndexOrThrow(_cursor, "pushed");
      final int _cursorIndexOfBatteryPct = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryPct");
      final int _cursorIndexOfBatteryMV = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryMV");
      final int _cursorIndexOfActiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTime");
      // Sized to the row count up front.
      final List<WelnovanStatsEntity> _result = new ArrayList<WelnovanStatsEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WelnovanStatsEntity _item;
        _item = new WelnovanStatsEntity();
        // A NULL column replaces the empty-string default with null.
        if (_cursor.isNull(_cursorIndexOfWelnovanId)) {
          _item.welnovanId = null;
        } else {
          _item.welnovanId = _cursor.getString(_cursorIndexOfWelnovanId);
        }
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _item.date = null;
        } else {
          _item.date = _cursor.getString(_cursorIndexOfDate);
        }
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmp;
        // Any nonzero stored value reads as pushed.
        _tmp = _cursor.getInt(_cursorIndexOfPushed);
        _item.pushed = _tmp != 0;
        // Nullable columns stay null when a row never got that update type, for example batteryMV
        // on a row that only basic updates touched.
        if (_cursor.isNull(_cursorIndexOfBatteryPct)) {
          _item.batteryPct = null;
        } else {
          _item.batteryPct = _cursor.getInt(_cursorIndexOfBatteryPct);
        }
        if (_cursor.isNull(_cursorIndexOfBatteryMV)) {
          _item.batteryMV = null;
        } else {
          _item.batteryMV = _cursor.getInt(_cursorIndexOfBatteryMV);
        }
        if (_cursor.isNull(_cursorIndexOfActiveTime)) {
          _item.activeTime = null;
        } else {
          _item.activeTime = _cursor.getLong(_cursorIndexOfActiveTime);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query to the pool, even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  long insertBasic(WelnovanStatsBasicUpdate welnovanStatsCore) {
    __db.assertNotSuspendingTransaction();
    // Runs the single insert in its own transaction; inside an upsert's outer transaction it
    // nests, and the outermost transaction decides the commit.
    __db.beginTransaction();
    try {
      // Returns the new rowid, or -1 when OR IGNORE skipped the row because the key exists;
      // upsertBasic tests for -1.
      final long _result = __insertionAdapterOfWelnovanStatsBasicUpdateAsWelnovanStatsEntity.insertAndReturnId(welnovanStatsCore);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  long insertEddystone(WelnovanStatsEddystoneUpdate welnovanStatsCore) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfWelnovanStatsEddystoneUpdateAsWelnovanStatsEntity.insertAndReturnId(welnovanStatsCore);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void updateBasic(WelnovanStatsBasicUpdate welnovanStatsCore) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the changed-row count, which is dropped here; a missing key changes nothing
      // and raises no error.
      __updateAdapterOfWelnovanStatsBasicUpdateAsWelnovanStatsEntity.handle(welnovanStatsCore);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void updateEddystone(WelnovanStatsEddystoneUpdate welnovanStatsCore) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfWelnovanStatsEddystoneUpdateAsWelnovanStatsEntity.handle(welnovanStatsCore);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void updatePush(List<WelnovanStatsCore> stats) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Applies the core-column update to each item in turn within this one transaction.
      __updateAdapterOfWelnovanStatsCoreAsWelnovanStatsEntity.handleMultiple(stats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsertBasic(final WelnovanStatsBasicUpdate welnovanStats) {
    // Outer transaction around the inherited upsert, so its insert and any update commit together
    // or, if either throws, roll back together.
    __db.beginTransaction();
    try {
      super.upsertBasic(welnovanStats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsertEddystone(final WelnovanStatsEddystoneUpdate welnovanStats) {
    __db.beginTransaction();
    try {
      super.upsertEddystone(welnovanStats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsertBasic(final List<WelnovanStatsBasicUpdate> stats) {
    __db.beginTransaction();
    try {
      super.upsertBasic(stats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsertEddystone(final List<WelnovanStatsEddystoneUpdate> stats) {
    __db.beginTransaction();
    try {
      super.upsertEddystone(stats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  List<Long> insertBasic(List<WelnovanStatsBasicUpdate> stats) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one id per input item, in input order, with -1 for each skipped duplicate. For
      // example, two items with one key in a single batch give [id, -1], so the second then
      // updates the row the first created.
      final List<Long> _result = __insertionAdapterOfWelnovanStatsBasicUpdateAsWelnovanStatsEntity.insertAndReturnIdsList(stats);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  List<Long> insertEddystone(List<WelnovanStatsEddystoneUpdate> stats) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfWelnovanStatsEddystoneUpdateAsWelnovanStatsEntity.insertAndReturnIdsList(stats);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void updateBasic(List<WelnovanStatsBasicUpdate> stats) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each item is updated by key in the same transaction; items with no matching row change
      // nothing.
      __updateAdapterOfWelnovanStatsBasicUpdateAsWelnovanStatsEntity.handleMultiple(stats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void updateEddystone(List<WelnovanStatsEddystoneUpdate> stats) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfWelnovanStatsEddystoneUpdateAsWelnovanStatsEntity.handleMultiple(stats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
