/*
 * Holds the Room database with one table of WelnovanStatsEntity rows and hands out one shared
 * instance per process. The first Context passed to db() builds it, and later contexts are
 * ignored.
 */
package com.welnovan.sdk.monitoring;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {WelnovanStatsEntity.class}, version = 1, exportSchema = false)
abstract class MonitoringDatabase extends RoomDatabase {

    public abstract WelnovanStatsEntityDao welnovanStatsDao();

    private static final String DB_NAME = "monitoring-db";
    private static MonitoringDatabase db = null;

    public static synchronized MonitoringDatabase db(Context context) {
        if (db == null) {
            db = Room.databaseBuilder(context, MonitoringDatabase.class, DB_NAME).build();
        }
        return db;
    }
}
