/*
 * Defines the stats table operations. Upserts try an ignoring insert and fall back to an update
 * for rows whose welnovanId and date already exist. Other operations update only the core columns,
 * list rows not yet pushed and purge old pushed rows. Basic and Eddystone updates each write only
 * their own extra columns, so both kinds can fill the same row.
 */
package com.welnovan.sdk.monitoring;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.welnovan.sdk.logging.BlkiLog;

import java.util.ArrayList;
import java.util.List;

@Dao
abstract class WelnovanStatsEntityDao {

    /*
            Upsert
     */

    @Transaction
    public void upsertBasic(WelnovanStatsBasicUpdate welnovanStats) {
        // -1 means the row already existed; the update then rewrites timestamp, batteryPct and
        // pushed, which is false unless the caller set it, so a pushed row becomes unpushed again.
        long id = insertBasic(welnovanStats);
        if (id == -1) updateBasic(welnovanStats);
    }

    @Transaction
    public void upsertEddystone(WelnovanStatsEddystoneUpdate welnovanStats) {
        long id = insertEddystone(welnovanStats);
        if (id == -1) updateEddystone(welnovanStats);
    }

    @Transaction
    public void upsertBasic(List<WelnovanStatsBasicUpdate> stats) {

        BlkiLog.debug("upsertBasic " + stats.size() + " items");

        // ids come back in the order of stats, so index i maps back; for example, stats [A, B, C]
        // with ids [5, -1, 6] collect only B for the update.
        final List<Long> ids = insertBasic(stats);
        final List<WelnovanStatsBasicUpdate> updates = new ArrayList<>();
        for (int i = 0; i < ids.size(); i ++ ) {
            if (ids.get(i) == -1L) updates.add(stats.get(i));
        }

        // Skips the update call when every row was new.
        if (!updates.isEmpty()) updateBasic(updates);
    }

    @Transaction
    public void upsertEddystone(List<WelnovanStatsEddystoneUpdate> stats) {

        BlkiLog.debug("upsertEddystone " + stats.size() + " items");

        final List<Long> ids = insertEddystone(stats);
        final List<WelnovanStatsEddystoneUpdate> updates = new ArrayList<>();
        for (int i = 0; i < ids.size(); i ++ ) {
            if (ids.get(i) == -1L) updates.add(stats.get(i));
        }

        if (!updates.isEmpty()) updateEddystone(updates);
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract long insertBasic(WelnovanStatsBasicUpdate welnovanStatsCore);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract long insertEddystone(WelnovanStatsEddystoneUpdate welnovanStatsCore);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract List<Long> insertBasic(List<WelnovanStatsBasicUpdate> stats);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract List<Long> insertEddystone(List<WelnovanStatsEddystoneUpdate> stats);

    @Update
    abstract void updateBasic(WelnovanStatsBasicUpdate welnovanStatsCore);

    @Update
    abstract void updateEddystone(WelnovanStatsEddystoneUpdate welnovanStatsCore);

    @Update
    abstract void updateBasic(List<WelnovanStatsBasicUpdate> stats);

    @Update
    abstract void updateEddystone(List<WelnovanStatsEddystoneUpdate> stats);

    @Update
    abstract void updatePush(List<WelnovanStatsCore> stats);

    /*
        Select / delete
     */

    @Query("SELECT * FROM WelnovanStatsEntity WHERE pushed = 0")
    abstract List<WelnovanStatsEntity> getPushableItems();

    /**
     * Only pushed rows are removed; date is compared as a string, so the cutoff must use the same
     * format as the stored dates.
     */
    @Query("DELETE FROM WelnovanStatsEntity WHERE date < (?) AND pushed = (1)")
    abstract int deleteOlderThan(String date);


}
