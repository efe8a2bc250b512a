/*
 * Keeps a local SQLite cache of info points, the welnovan ids attached to them, their per-language
 * outputs, and info bundles with their own outputs and info point links. The set methods and
 * cleanCache run private write helpers inside one transaction and rethrow any failure as
 * DataBaseException, while the two get methods run read helpers on a readable database and build
 * InfoData and InfoBundleData objects from the rows. Info point and bundle keys are the Base64
 * text of provider id and item id made by encodeId, which decodeId splits again when rows are
 * read. Rows carry write timestamps that cleanCache compares against a settable timeout.
 */
package com.welnovan.sdk.info;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.appspot.welnovan_info_app_dev.mobileclient.model.InfoBundle;
import com.appspot.welnovan_info_app_dev.mobileclient.model.InfoBundleItem;
import com.appspot.welnovan_info_app_dev.mobileclient.model.InfoBundleOutput;
import com.appspot.welnovan_info_app_dev.mobileclient.model.InfoBundleRequestInfo;
import com.appspot.welnovan_info_app_dev.mobileclient.model.InfoPointV2;
import com.appspot.welnovan_info_app_dev.mobileclient.model.OutputInfoV2;
import com.welnovan.sdk.cloud.WelnovanCloudError;
import com.welnovan.sdk.logging.BlkiLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * As a SQLiteOpenHelper, the schema is built on the first getReadableDatabase or
 * getWritableDatabase call rather than in the constructor, and onOpen then enables foreign key
 * enforcement for the connection, which the cascading deletes below depend on.
 */
class InfoCacheDataBase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "com.welnovan.sdk.info.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, and onUpgrade drops and
     * recreates every table, so all cached rows are lost on such an update.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String INFOPOINT_TABLE = "infopoint";

    private static final String INFOPOINT_COLUMN_ID = "id";
    private static final String INFOPOINT_COLUMN_RSSI = "rssi";
    private static final String INFOPOINT_COLUMN_CONDITION = "condition";
    private static final String INFOPOINT_COLUMN_TIMESTAMP = "timestamp";

    private static final String WELNOVAN_TABLE = "welnovan";

    private static final String WELNOVAN_COLUMN_ID = "id";
    private static final String WELNOVAN_COLUMN_INFOPOINTID = "infopointid";
    private static final String WELNOVAN_COLUMN_TIMESTAMP = "timestamp";

    private static final String OUTPUTINFO_TABLE = "outputinfo";

    private static final String OUTPUTINFO_COLUMN_INFOPOINTID = "infopointid";
    private static final String OUTPUTINFO_COLUMN_LANGUAGE = "language";
    private static final String OUTPUTINFO_COLUMN_URL = "url";
    private static final String OUTPUTINFO_COLUMN_TITLE = "title";
    private static final String OUTPUTINFO_COLUMN_PREVIEWURL = "previewurl";
    private static final String OUTPUTINFO_COLUMN_OUTPUTTYPE = "outputtype";
    private static final String OUTPUTINFO_COLUMN_URLEXTRA = "urlextra";
    private static final String OUTPUTINFO_COLUMN_PLAINTEXTEXTRA = "plaintextextra";

    private static final String BUNDLE_TABLE = "bundle";

    private static final String BUNLDE_COLUMN_ID = "id";
    private static final String BUNLDE_COLUMN_ITEMSPROTECTED = "itemsprotected";
    private static final String BUNLDE_COLUMN_TIMESTAMP = "timestamp";
    private static final String BUNLDE_COLUMN_INFOTIMESTAMP = "infotimestamp";
    private static final String BUNDLE_COLUMN_UNRESOLVED = "unresolved";

    private static final String BUNDLEOUTPUT_TABLE = "bundleoutput";

    private static final String BUNDLEOUTPUT_COLUMN_BUNLDEID = "bundleid";
    private static final String BUNDLEOUTPUT_COLUMN_LANGUAGE = "language";
    private static final String BUNDLEOUTPUT_COLUMN_TITLE = "title";
    private static final String BUNDLEOUTPUT_COLUMN_PREVIEWURL = "previewurl";

    private static final String INFOPOINTBUNDLE_TABLE = "infopointbundle";

    private static final String INFOPOINTBUNDLE_COLUMN_INFOPOINTID = "infopointid";
    private static final String INFOPOINTBUNDLE_COLUMN_BUNDLEID = "bundleid";

    /**
     * The cache lifetime is in milliseconds, 30 minutes by default.
     */
    private int mInfoDataCacheTimeout = WelnovanInfo.INFODATA_CACHETIMEOUT_DEFAULT;

    /**
     * Reads use SELECT * with positional indexes (0 id, 1 rssi, 2 condition, 3 timestamp), so the
     * column order here is part of the contract with readInfoDataList; adding a column before
     * timestamp would shift those indexes.
     */
    private static final String SQL_CREATE_INFOPOINT_TABLE = "CREATE TABLE " + INFOPOINT_TABLE
            + " (" + INFOPOINT_COLUMN_ID + " TEXT PRIMARY KEY, " +
            INFOPOINT_COLUMN_RSSI + " INTEGER DEFAULT 0, " +
            INFOPOINT_COLUMN_CONDITION + " TEXT, " +
            INFOPOINT_COLUMN_TIMESTAMP + " LONG DEFAULT 0);";

    /**
     * Unlike the other child tables this one has no foreign key; a row with a null infopointid is
     * how an unresolved welnovan id is stored, and a non-null one links the id to a cached info
     * point.
     */
    private static final String SQL_CREATE_WELNOVAN_TABLE = "CREATE TABLE " + WELNOVAN_TABLE
            + " (" + WELNOVAN_COLUMN_ID + " TEXT PRIMARY KEY, " +
            WELNOVAN_COLUMN_INFOPOINTID + " TEXT, " +
            WELNOVAN_COLUMN_TIMESTAMP + " LONG DEFAULT 0);";

    /**
     * The composite primary key allows only one output per info point and language, so writers
     * must delete old rows before inserting again; readInfoDataOutput reads these columns by
     * position 0 to 7 in the order declared here.
     */
    private static final String SQL_CREATE_OUTPUTINFO_TABLE = "CREATE TABLE " + OUTPUTINFO_TABLE
            +
            " (" + OUTPUTINFO_COLUMN_INFOPOINTID + " TEXT NOT NULL, " +
            OUTPUTINFO_COLUMN_LANGUAGE + " TEXT NOT NULL, " +
            OUTPUTINFO_COLUMN_URL + " TEXT NOT NULL, " +
            OUTPUTINFO_COLUMN_TITLE + " TEXT, " +
            OUTPUTINFO_COLUMN_PREVIEWURL + " TEXT, " +
            OUTPUTINFO_COLUMN_OUTPUTTYPE + " TEXT NOT NULL, " +
            OUTPUTINFO_COLUMN_URLEXTRA + " TEXT, " +
            OUTPUTINFO_COLUMN_PLAINTEXTEXTRA + " TEXT, " +
            "PRIMARY KEY (" + OUTPUTINFO_COLUMN_INFOPOINTID + ", " +
            OUTPUTINFO_COLUMN_LANGUAGE + "), " +
            "FOREIGN KEY (" + OUTPUTINFO_COLUMN_INFOPOINTID + ") " +
            "REFERENCES " + INFOPOINT_TABLE + "(" + INFOPOINT_COLUMN_ID + ") " +
            "ON DELETE CASCADE);";

    /**
     * timestamp is set when the bundle itself is written or marked unresolved, infotimestamp when
     * an info point merely references it; readInfoBundleDataList reads columns by position 0 to 4
     * in this order.
     */
    private static final String SQL_CREATE_BUNDLE_TABLE = "CREATE TABLE " + BUNDLE_TABLE
            + " (" + BUNLDE_COLUMN_ID + " TEXT PRIMARY KEY, " +
            BUNLDE_COLUMN_ITEMSPROTECTED + " INTEGER DEFAULT 0, " +
            BUNLDE_COLUMN_TIMESTAMP + " LONG DEFAULT 0, " +
            BUNLDE_COLUMN_INFOTIMESTAMP + " LONG DEFAULT 0, " +
            BUNDLE_COLUMN_UNRESOLVED + " INTEGER DEFAULT 0);";

    /**
     * Cascades from bundle, so deleting a bundle row in cleanCache also removes its per-language
     * titles and preview urls once foreign keys are enabled.
     */
    private static final String SQL_CREATE_BUNDLEOUTPUT_TABLE = "CREATE TABLE " + BUNDLEOUTPUT_TABLE
            +
            " (" + BUNDLEOUTPUT_COLUMN_BUNLDEID + " TEXT NOT NULL, " +
            BUNDLEOUTPUT_COLUMN_LANGUAGE + " TEXT NOT NULL, " +
            BUNDLEOUTPUT_COLUMN_TITLE + " TEXT, " +
            BUNDLEOUTPUT_COLUMN_PREVIEWURL + " TEXT, " +
            "PRIMARY KEY (" + BUNDLEOUTPUT_COLUMN_BUNLDEID + ", " +
            BUNDLEOUTPUT_COLUMN_LANGUAGE + "), " +
            "FOREIGN KEY (" + BUNDLEOUTPUT_COLUMN_BUNLDEID + ") " +
            "REFERENCES " + BUNDLE_TABLE + "(" + BUNLDE_COLUMN_ID + ") " +
            "ON DELETE CASCADE);";

    /**
     * A many-to-many link between info points and bundles; deleting either side removes the link
     * rows through the two cascading foreign keys.
     */
    private static final String SQL_CREATE_INFOPOINTBUNDLE_TABLE =
            "CREATE TABLE " + INFOPOINTBUNDLE_TABLE
                    +
                    " (" + INFOPOINTBUNDLE_COLUMN_INFOPOINTID + " TEXT NOT NULL, " +
                    INFOPOINTBUNDLE_COLUMN_BUNDLEID + " TEXT NOT NULL, " +
                    "PRIMARY KEY (" + INFOPOINTBUNDLE_COLUMN_INFOPOINTID + ", " +
                    INFOPOINTBUNDLE_COLUMN_BUNDLEID + "), " +
                    "FOREIGN KEY (" + INFOPOINTBUNDLE_COLUMN_INFOPOINTID + ") " +
                    "REFERENCES " + INFOPOINT_TABLE + "(" + INFOPOINT_COLUMN_ID + ") " +
                    "ON DELETE CASCADE, " +
                    "FOREIGN KEY (" + INFOPOINTBUNDLE_COLUMN_BUNDLEID + ") " +
                    "REFERENCES " + BUNDLE_TABLE + "(" + BUNLDE_COLUMN_ID + ") " +
                    "ON DELETE CASCADE);";

    /**
     * IF EXISTS lets onUpgrade and onDowngrade drop and recreate tables even on a database where
     * one of them was never created.
     */
    private static final String SQL_DROP_INFOPOINT_TABLE =
            "DROP TABLE IF EXISTS " + INFOPOINT_TABLE;

    private static final String SQL_DROP_WELNOVAN_TABLE =
            "DROP TABLE IF EXISTS " + WELNOVAN_TABLE;

    private static final String SQL_DROP_OUTPUTINFO_TABLE =
            "DROP TABLE IF EXISTS " + OUTPUTINFO_TABLE;

    private static final String SQL_DROP_BUNDLE_TABLE =
            "DROP TABLE IF EXISTS " + BUNDLE_TABLE;

    private static final String SQL_DROP_BUNDLEOUTPUT_TABLE =
            "DROP TABLE IF EXISTS " + BUNDLEOUTPUT_TABLE;

    private static final String SQL_DROP_INFOPOINTBUNDLE_TABLE =
            "DROP TABLE IF EXISTS " + INFOPOINTBUNDLE_TABLE;

    /**
     * The cause carries WelnovanCloudError.NODATA, so callers can map any database failure to that
     * cloud error. The message holds the original exception text.
     */
    class DataBaseException extends RuntimeException {
        DataBaseException(String msg) {
            super(msg, new Throwable(WelnovanCloudError.NODATA.toString()));
        }
    }

    /**
     * A null cursor factory selects the default cursors; no database file is opened here, only on
     * the first getter call.
     */
    InfoCacheDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Builds the placeholder list for an SQL IN clause, one "?" per value; for count 3 the loop
     * adds two ",?" after the first, giving "?,?,?". A count of 0 still yields a single "?".
     */
    private String buildValueList(int count) {
        if (count >= 0) {
            StringBuilder str = new StringBuilder();

            str.append("?");

            for (int i = 1; i < count; i++) {
                str.append(",?");
            }

            return str.toString();
        }

        // Reached only for a negative count.
        throw new RuntimeException("count must be > 0");
    }

    /**
     * Every timestamp comparison uses a strict less-than, so rows holding the default 0 count as
     * expired for deletion. Bundle rows go first because their deletion cascades into bundleoutput
     * and infopointbundle, and the later zeroing steps then touch only bundles that survived.
     */
    private void cleanCache(SQLiteDatabase database, long timestamp) {
        BlkiLog.verbose("cleanCache: timeStamp=" + new Date(timestamp).toString());

        // A bundle is removed only when both its own and its info-derived timestamps are stale; if
        // either is fresh the row stays.
        int count = database.delete(BUNDLE_TABLE,
                BUNLDE_COLUMN_TIMESTAMP + " < " + timestamp + " AND " +
                        BUNLDE_COLUMN_INFOTIMESTAMP + " < " + timestamp,
                null);

        BlkiLog.debug("cleanCache: " + count + " bundles deleted");

        // Example with cutoff 1000: a bundle with timestamp 500 and infotimestamp 1500 survives
        // the delete, and this step sets its timestamp to 0, so readInfoBundleDataList stops
        // returning it while info points can still reference it.
        ContentValues cv = new ContentValues();
        cv.put(BUNLDE_COLUMN_TIMESTAMP, 0);

        // The "> 0" guard keeps rows already cleared from being counted again in the log.
        count = database.update(BUNDLE_TABLE, cv,
                BUNLDE_COLUMN_TIMESTAMP + " < " + timestamp + " AND " +
                        BUNLDE_COLUMN_TIMESTAMP + " > 0",
                null);

        BlkiLog.debug("cleanCache: " + count + " bundles.timestamps cleared");

        cv = new ContentValues();
        cv.put(BUNLDE_COLUMN_INFOTIMESTAMP, 0);

        count = database.update(BUNDLE_TABLE, cv,
                BUNLDE_COLUMN_INFOTIMESTAMP + " < " + timestamp + " AND " +
                        BUNLDE_COLUMN_INFOTIMESTAMP + " > 0",
                null);

        BlkiLog.debug("cleanCache: " + count + " bundles.infotimestamps cleared");

        // Deleting an info point cascades to its outputinfo rows and its infopointbundle links,
        // but not to welnovan rows, which are handled by the next delete.
        count = database.delete(INFOPOINT_TABLE,
                INFOPOINT_COLUMN_TIMESTAMP + " < " + timestamp,
                null);

        BlkiLog.debug("cleanCache: " + count + " infopoints deleted");

        // The welnovan table has no foreign key to infopoint, so its rows expire on their own
        // timestamp rather than with their info point.
        count = database.delete(WELNOVAN_TABLE,
                WELNOVAN_COLUMN_TIMESTAMP + " < " + timestamp,
                null);

        BlkiLog.debug("cleanCache: " + count + " blukiis deleted");
    }

    /**
     * Uses the current timeout, so a value passed to setInfoDataCacheTimeout takes effect on the
     * next call; all deletes and updates succeed or roll back together.
     */
    void cleanCache() {
        BlkiLog.verbose("cleanCache: timeout=" + mInfoDataCacheTimeout);

        SQLiteDatabase database = this.getWritableDatabase();
        try {
            database.beginTransaction();
            // The cutoff is now minus the timeout; with a timeout of 1,800,000 ms and now at
            // 10,000,000 the cutoff is 8,200,000, and rows written before that moment are treated
            // as expired.
            cleanCache(database, System.currentTimeMillis() - mInfoDataCacheTimeout);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            BlkiLog.error("cleanCache.Error: " + e.getMessage());
            throw new DataBaseException(e.getMessage());
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached; after an
            // exception it rolls the whole cleanup back.
            database.endTransaction();
        }
    }

    /**
     * Removes every welnovan row linked to the info point; writeInfoPoint calls it before
     * rewriting the point's current list.
     */
    private void deleteBlukiis(SQLiteDatabase db, String infoPointId) {
        BlkiLog.verbose("deleteBlukiis: infoPointId=" + infoPointId);

        int count = db.delete(WELNOVAN_TABLE,
                WELNOVAN_COLUMN_INFOPOINTID + " = ?",
                new String[]{infoPointId});

        BlkiLog.debug("deleteBlukiis: " + count + " rows deleted");
    }

    /**
     * Called by writeBundle before it reinserts outputs, because the (bundleid, language) primary
     * key would make a second insert of the same language fail.
     */
    private void deleteBundleOutputs(SQLiteDatabase db, String bundleId) {
        BlkiLog.verbose("deleteBundleOutputs: bundleId=" + bundleId);

        int count = db.delete(BUNDLEOUTPUT_TABLE,
                BUNDLEOUTPUT_COLUMN_BUNLDEID + " = ?",
                new String[]{bundleId});

        BlkiLog.debug("deleteBundleOutputs: " + count + " rows deleted");
    }

    /**
     * Removes one link row; writeBundle uses it for info points that were linked before but are no
     * longer items of the bundle.
     */
    private void deleteInfoPointBundle(SQLiteDatabase db, String infoPointId, String bundleId)
            throws Exception {
        BlkiLog.verbose("deleteInfoPointBundle: infoPointId=" + infoPointId + ", bundleId=" + bundleId);
        int count = db.delete(INFOPOINTBUNDLE_TABLE,
                INFOPOINTBUNDLE_COLUMN_INFOPOINTID + " = ? AND " +
                        INFOPOINTBUNDLE_COLUMN_BUNDLEID + " = ?",
                new String[]{infoPointId, bundleId});

        //no rows affected is valid!
        if (count < 0) {
            BlkiLog.error("deleteInfoPointBundle failed");
            throw new Exception("deleteInfoPointBundle failed");
        }
    }

    /**
     * Clears all language rows of one info point so writeInfoPoint can insert the current set
     * without primary key conflicts.
     */
    private void deleteOutputInfos(SQLiteDatabase db, String infoPointId) {
        BlkiLog.verbose("deleteOutputInfos: infoPointId=" + infoPointId);

        int count = db.delete(OUTPUTINFO_TABLE,
                OUTPUTINFO_COLUMN_INFOPOINTID + " = ?",
                new String[]{infoPointId});

        BlkiLog.debug("deleteOutputInfos: " + count + " rows deleted");
    }

    /**
     * Splits the decoded text at the first colon only, so "7:a:b" gives provider 7 and id "a:b".
     * Text without a colon makes items[1] throw, and a non-numeric prefix makes Long.valueOf
     * throw, which the readers turn into DataBaseException.
     */
    InfoBundleRequestInfo decodeId(String id) {
        String data = new String(Base64.decode(id, 0), StandardCharsets.UTF_8);
        String[] items = data.split(":", 2);

        InfoBundleRequestInfo info = new InfoBundleRequestInfo();
        info.setInfoProviderId(Long.valueOf(items[0]));
        info.setInfoBundleId(items[1]);

        return info;
    }

    /**
     * Produces the primary key used for info points and bundles; for provider 7 and id "abc" the
     * encoded text is "7:abc". Any id a caller passes in for lookup must come from this same
     * encoding to match stored keys.
     */
    String encodeId(long infoProviderId, String strId) {
        String data = infoProviderId + ":" + strId;

        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), 0);
    }

    /**
     * Runs the read without a transaction; any failure, including an id that decodeId cannot parse
     * or an info point lacking outputs, is rethrown as DataBaseException.
     */
    List<InfoBundleData> getInfoBundleDataList(List<String> bundleIds) {
        BlkiLog.verbose("getInfoBundleDataList: count=" + bundleIds.size());

        SQLiteDatabase database = this.getReadableDatabase();
        try {
            return readInfoBundleDataList(database, bundleIds);
        } catch (Exception e) {
            BlkiLog.error("getInfoDataList.Error: " + e.getMessage());
            throw new DataBaseException(e.getMessage());
        }
    }

    int getInfoDataCacheTimeout() {
        return mInfoDataCacheTimeout;
    }

    /**
     * Returns one InfoData per cached info point reached through the requested welnovan ids, plus
     * at most one extra entry with a null id holding ids cached as unresolved.
     */
    List<InfoData> getInfoDataList(List<String> welnovanIds) {
        BlkiLog.verbose("getInfoDataList: " + welnovanIds.toString());

        SQLiteDatabase database = this.getReadableDatabase();
        try {
            return readInfoDataList(database, welnovanIds);
        } catch (Exception e) {
            BlkiLog.error("getInfoDataList.Error: " + e.getMessage());
            throw new DataBaseException(e.getMessage());
        }
    }

    /**
     * The composite primary key allows at most one matching row, so a count of exactly one means
     * the link exists.
     */
    private boolean infoPointBundleExists(SQLiteDatabase db, String infoPointId, String bundleId) {
        BlkiLog.verbose("infoPointBundleExists: infoPointId=" + infoPointId + ", bundleId=" + bundleId);

        Cursor cursor = null;
        try {
            cursor = db.query(INFOPOINTBUNDLE_TABLE, null,
                    INFOPOINTBUNDLE_COLUMN_INFOPOINTID + " = ? AND " +
                            INFOPOINTBUNDLE_COLUMN_BUNDLEID + " = ?",
                    new String[]{infoPointId, bundleId},
                    null, null, null);
            if (cursor != null && cursor.getCount() == 1) {
                BlkiLog.debug("infoPointBundleExists successful: yes");
                return true;
            }
            BlkiLog.debug("infoPointBundleExists successful: no");
        } catch (Exception e) {
            BlkiLog.error("infoPointBundleExists.Error: " + e.getMessage());
            throw e;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return false;
    }

    /**
     * With unresolved false this checks only that the id is cached; with true the row must also
     * have a null infopointid. A lookup failure is rethrown as a plain Exception carrying the
     * prefixed message.
     */
    private boolean isWelnovan(SQLiteDatabase database, String welnovanId, boolean unresolved)
            throws Exception {
        BlkiLog.verbose("isWelnovan: welnovanId=" + welnovanId + ", unresolvedOnly=" + unresolved);

        Cursor cursor = null;

        try {
            String selection = WELNOVAN_COLUMN_ID + " = ?";

            if (unresolved) {
                selection += " AND " + WELNOVAN_COLUMN_INFOPOINTID + " IS NULL";
            }

            cursor = database.query(WELNOVAN_TABLE, null, selection, new String[]{welnovanId},
                    null, null, null);

            // The log text says "unresolved" in both branches even when only existence was
            // checked.
            if (cursor != null && cursor.getCount() == 1) {
                BlkiLog.verbose("isWelnovan: welnovanId=" + welnovanId + " is unresolved");
                return true;
            }
            BlkiLog.verbose("isWelnovan: welnovanId=" + welnovanId + " is not unresolved");
        } catch (Exception e) {
            BlkiLog.error("isWelnovan.Error: " + e.getMessage());
            throw new Exception("isWelnovan.Error: " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return false;
    }

    /**
     * Reads only the unresolved flag so one query answers both questions: whether the bundle
     * exists and, if asked, whether it is marked unresolved.
     */
    private boolean isBundleId(SQLiteDatabase database, String bundleId, boolean unresolved) {
        BlkiLog.verbose("isBundleId: bundleId=" + bundleId + ", unresolvedOnly=" + unresolved);

        boolean bret = false;
        Cursor cursor = null;
        try {
            cursor = database.query(BUNDLE_TABLE, new String[]{BUNDLE_COLUMN_UNRESOLVED},
                    BUNLDE_COLUMN_ID + " = ?", new String[]{bundleId},
                    null, null, null);
            if ((cursor != null) && (cursor.getCount() == 1) && (cursor.moveToNext())) {
                // With unresolved false any found row yields true; with true the flag must be
                // non-zero, so a resolved bundle (flag 0) gives false and a missing bundle gives
                // false in both cases.
                bret = !unresolved || cursor.getInt(0) != 0;
            }
            BlkiLog.debug("isBundleId: bundleId=" + bundleId + " found=" + bret);
        } catch (Exception e) {
            BlkiLog.error("isBundleId.Error: " + e.getMessage());
            throw e;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return bret;
    }

    /**
     * Existence test used by writeInfoPoint to choose between update and insert.
     */
    private boolean isInfoPointId(SQLiteDatabase database, String infoPointId) {
        BlkiLog.verbose("isInfoPointId: infoPointId=" + infoPointId);

        Cursor cursor = null;
        try {
            cursor = database.query(INFOPOINT_TABLE, null, INFOPOINT_COLUMN_ID + " = ?", new
                    String[]{infoPointId}, null, null, null);
            if (cursor != null && cursor.getCount() == 1) {
                BlkiLog.debug("isInfoPointId successful: id=" + infoPointId + " found");
                return true;
            }
            BlkiLog.debug("isInfoPointId successful: id=" + infoPointId + " not found");
        } catch (Exception e) {
            BlkiLog.error("isInfoPointId.Error: " + e.getMessage());
            throw e;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Returns the welnovan ids currently linked to an info point; the list is empty, not null,
     * when none exist.
     */
    private List<String> readWelnovanIds(SQLiteDatabase database, String infoPointId) {
        BlkiLog.verbose("readWelnovanIds: infoPointId=" + infoPointId);

        List<String> welnovanIds = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = database.query(WELNOVAN_TABLE, new String[]{WELNOVAN_COLUMN_ID},
                    WELNOVAN_COLUMN_INFOPOINTID + " = ?", new String[]{infoPointId}, null, null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    welnovanIds.add(cursor.getString(0));
                }
                BlkiLog.debug("readWelnovanIds: blukiis found count=" + welnovanIds.size());
            } else {
                BlkiLog.debug("readWelnovanIds: no blukiis found");
            }
        } catch (Exception e) {
            BlkiLog.error("readWelnovanIds.Error: " + e.getMessage());
            throw e;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return welnovanIds;
    }

    /**
     * Snapshot of the bundle's current info point links, taken by writeBundle before it rewrites
     * items so stale links can be removed afterwards.
     */
    private List<String> readBundleInfoPointIds(SQLiteDatabase database, String bundleId) {
        BlkiLog.verbose("readBundleInfoPointIds: bundleId=" + bundleId);

        List<String> infoPointIds = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = database.query(INFOPOINTBUNDLE_TABLE,
                    new String[]{INFOPOINTBUNDLE_COLUMN_INFOPOINTID},
                    INFOPOINTBUNDLE_COLUMN_BUNDLEID + " = ?", new String[]{bundleId}, null, null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    infoPointIds.add(cursor.getString(0));
                }
                BlkiLog.debug("readBundleInfoPointIds: infopoints found count=" + infoPointIds.size());
            } else {
                BlkiLog.debug("readBundleInfoPointIds: no infopoints found");
            }
        } catch (Exception e) {
            BlkiLog.error("readBundleInfoPointIds.Error: " + e.getMessage());
            throw e;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return infoPointIds;
    }

    /**
     * Builds one InfoBundleData per matching bundle row; result order follows the cursor, and ids
     * that are not cached or whose timestamp was zeroed are simply absent.
     */
    private List<InfoBundleData> readInfoBundleDataList(SQLiteDatabase database,
                                                        List<String> bundleIds) throws Exception {
        BlkiLog.verbose("readInfoBundleDataList: bundleIds=" + bundleIds.toString());

        List<InfoBundleData> infoDataList = new ArrayList<>();

        Cursor cursor = null;
        try {
            // Bundles created only through an info point reference keep timestamp 0, so this
            // filter returns only bundles that were written in full or marked unresolved.
            String selection = BUNLDE_COLUMN_ID + " IN (" + buildValueList(bundleIds.size()) + ") " +
                    "AND " + BUNLDE_COLUMN_TIMESTAMP + " > 0";
            String[] selectionArgs = bundleIds.toArray(new String[bundleIds.size()]);

            cursor = database.query(BUNDLE_TABLE, null, selection, selectionArgs, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Positional reads follow the bundle schema: 0 id, 1 itemsprotected, 2
                    // timestamp, 4 unresolved.
                    String bundleId = cursor.getString(0);
                    // decodeId runs before the unresolved check, so even unresolved bundle ids
                    // must be in the encoded provider:id form or the whole read fails.
                    InfoBundleRequestInfo info = decodeId(bundleId);

                    InfoBundleData infoBundleData = new InfoBundleData();

                    infoBundleData.setId(bundleId);
                    infoBundleData.setTimeStamp(cursor.getLong(2));

                    infoBundleData.setCached(true);
                    boolean unresolved = cursor.getInt(4) != 0;

                    // An unresolved bundle is returned with only id, timestamp and cached flag;
                    // name, provider, item protection, info points and outputs stay unset.
                    if (!unresolved) {
                        infoBundleData.setName(info.getInfoBundleId());
                        infoBundleData.setInfoProviderId(info.getInfoProviderId());
                        infoBundleData.setItemsProtected(cursor.getInt(1) != 0);
                        // This nested read throws when any linked info point lacks output rows,
                        // which aborts the whole list, not just this bundle.
                        infoBundleData.setInfoDataList(readInfoDataList(database, bundleId));
                        readInfoBundleDataOutput(database, infoBundleData);
                    }
                    infoDataList.add(infoBundleData);
                }
            }
        } catch (Exception e) {
            BlkiLog.error("readInfoBundleDataList.Error: " + e.getMessage());
            throw e;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        BlkiLog.debug("readInfoBundleDataList successful: size=" + infoDataList.size());
        return infoDataList;
    }

    /**
     * Fills the bundle's language-keyed output map from bundleoutput columns 1 to 3; an empty
     * result is accepted and only logged.
     */
    private void readInfoBundleDataOutput(SQLiteDatabase database, InfoBundleData infoBundleData) {
        BlkiLog.verbose("readInfoBundleDataOutput: infoBundleData=" + infoBundleData.getId());

        Cursor cursor = null;
        try {
            cursor = database.query(BUNDLEOUTPUT_TABLE, null,
                    BUNDLEOUTPUT_COLUMN_BUNLDEID + " = ?", new String[]{infoBundleData.getId()},
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    InfoBundleOutputData infoBundleOutputData = new InfoBundleOutputData();
                    String language = cursor.getString(1);
                    infoBundleOutputData.setTitle(cursor.getString(2));
                    infoBundleOutputData.setPreviewUrl(cursor.getString(3));
                    infoBundleData.getOutputDataList().put(language, infoBundleOutputData);
                }
            }
            if (!infoBundleData.getOutputDataList().isEmpty()) {
                BlkiLog.debug("readInfoBundleDataOutput: output found for languages: " +
                        infoBundleData.getOutputDataList().keySet());
            } else {
                BlkiLog.debug("readInfoBundleDataOutput: no title found for bundle: " +
                        infoBundleData.getName());
            }
        } catch (Exception e) {
            BlkiLog.error("readInfoBundleDataOutput.Error: " + e.getMessage());
            throw e;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Reads every info point linked to one bundle; unlike the welnovan-based overload it leaves
     * each InfoData's bundle list unset.
     */
    private List<InfoData> readInfoDataList(SQLiteDatabase database, String bundleId)
            throws Exception {
        BlkiLog.verbose("readInfoDataList: bundleId=" + bundleId);

        List<InfoData> infoDataList = new ArrayList<>();

        Cursor cursor = null;
        try {
            // With SELECT * over the join, the infopoint columns come first, so indexes 0 to 3
            // still match the infopoint schema.
            cursor = database.rawQuery("SELECT * FROM " + INFOPOINT_TABLE +
                    " INNER JOIN " + INFOPOINTBUNDLE_TABLE +
                    " ON " + INFOPOINT_TABLE + "." + INFOPOINT_COLUMN_ID + " = " +
                    INFOPOINTBUNDLE_TABLE + "." + INFOPOINTBUNDLE_COLUMN_INFOPOINTID +
                    " WHERE " + INFOPOINTBUNDLE_TABLE + "." +
                    INFOPOINTBUNDLE_COLUMN_BUNDLEID + " = ?", new String[]{bundleId});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String infoPointId = cursor.getString(0);
                    InfoBundleRequestInfo info = decodeId(infoPointId);

                    InfoData infoData = new InfoData();

                    infoData.setId(infoPointId);
                    infoData.setName(info.getInfoBundleId());
                    infoData.setInfoProviderId(info.getInfoProviderId());
                    infoData.setRssi(Util.validateInfoRssi(cursor.getInt(1)));
                    infoData.setCondition(cursor.getString(2));
                    infoData.setTimeStamp(cursor.getLong(3));
                    infoData.setCached(true);

                    infoData.setWelnovanList(readWelnovanIds(database, infoPointId));
                    readInfoDataOutput(database, infoData);
                    infoDataList.add(infoData);
                }
            }
        } catch (Exception e) {
            BlkiLog.error("readInfoDataList.Error: " + e.getMessage());
            throw e;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        BlkiLog.debug("readInfoDataList successful: size=" + infoDataList.size());
        return infoDataList;
    }

    /**
     * Resolves welnovan ids to cached info points. Example: request A, B, C where A is linked to
     * info point P, B is stored with a null info point and C is not cached; the result is InfoData
     * for P and one InfoData with null id listing only B.
     */
    private List<InfoData> readInfoDataList(SQLiteDatabase database, List<String> welnovanIds)
            throws Exception {
        BlkiLog.verbose("readInfoDataList: welnovanIds=" + welnovanIds.toString());

        List<InfoData> infoDataList = new ArrayList<>();

        // Starts as a copy of the request so ids matched to an info point can be struck off
        // without changing the caller's list.
        List<String> unknownWelnovanIds = new ArrayList<>(welnovanIds);

        Cursor cursor = null;
        try {
            String[] selectionArgs = welnovanIds.toArray(new String[welnovanIds.size()]);

            // A welnovan with a null infopointid never joins, so unresolved blukiis are handled only
            // through the unknown list.
            cursor = database.rawQuery("SELECT * FROM " + INFOPOINT_TABLE +
                            " INNER JOIN " + WELNOVAN_TABLE +
                            " ON " + INFOPOINT_TABLE + "." +
                            INFOPOINT_COLUMN_ID + " = " + WELNOVAN_TABLE + "." +
                            WELNOVAN_COLUMN_INFOPOINTID + " WHERE " + WELNOVAN_TABLE + "." +
                            WELNOVAN_COLUMN_ID + " IN (" + buildValueList(welnovanIds.size()) + ")",
                    selectionArgs);

            if (cursor != null) {
                // Each joined row yields an InfoData, so two requested ids linked to the same info
                // point produce two entries for that point.
                while (cursor.moveToNext()) {
                    String infoPointId = cursor.getString(0);
                    InfoBundleRequestInfo info = decodeId(infoPointId);

                    InfoData infoData = new InfoData();

                    infoData.setId(infoPointId);
                    infoData.setName(info.getInfoBundleId());
                    infoData.setInfoProviderId(info.getInfoProviderId());
                    infoData.setRssi(Util.validateInfoRssi(cursor.getInt(1)));
                    infoData.setCondition(cursor.getString(2));
                    infoData.setTimeStamp(cursor.getLong(3));
                    infoData.setCached(true);

                    // Only bundles not marked unresolved are listed, as readInfoPointBundleIds
                    // filters on the unresolved flag.
                    infoData.setBundleList(readInfoPointBundleIds(database, infoPointId));

                    List<String> bIds = readWelnovanIds(database, infoPointId);
                    infoData.setWelnovanList(bIds);

                    // Removes all welnovan ids of the point, including ones not requested, which
                    // has no effect beyond the requested ones since only those are in the list.
                    unknownWelnovanIds.removeAll(bIds);
                    readInfoDataOutput(database, infoData);

                    infoDataList.add(infoData);
                }
            }

            // keep only ids that are cached as unresolved blukiis
            for (int i = unknownWelnovanIds.size() - 1; i >= 0; i--) {
                // Walking backwards lets remove(i) drop an entry without shifting the entries
                // still to be visited; ids not cached at all are dropped here too.
                if (!isWelnovan(database, unknownWelnovanIds.get(i), true)) {
                    unknownWelnovanIds.remove(i);
                }
            }

            // The single null-id entry carries every remaining unresolved id, so callers can tell
            // cached misses apart from ids that must still be asked for.
            if (!unknownWelnovanIds.isEmpty()) {
                InfoData infoData = new InfoData();

                infoData.setId(null);
                infoData.setWelnovanList(unknownWelnovanIds);
                infoData.setCached(true);

                infoDataList.add(infoData);
            }
        } catch (Exception e) {
            BlkiLog.error("readInfoDataList.Error: " + e.getMessage());
            throw e;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        BlkiLog.debug("readInfoDataList successful: size=" + infoDataList.size());
        return infoDataList;
    }

    /**
     * Fills the output map from outputinfo columns 1 to 7 keyed by language. An info point with no
     * output rows is treated as an error and throws, which fails the caller's whole read.
     */
    private void readInfoDataOutput(SQLiteDatabase database, InfoData infoData) throws Exception {
        BlkiLog.verbose("readInfoDataOutput: infoData=" + infoData.getId());

        Cursor cursor = null;
        try {
            cursor = database.query(OUTPUTINFO_TABLE, null,
                    OUTPUTINFO_COLUMN_INFOPOINTID + " = ?", new String[]{infoData.getId()},
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    InfoOutputData infoOutputData = new InfoOutputData();
                    String language = cursor.getString(1);
                    String url = cursor.getString(2);
                    infoOutputData.setUrl(url);
                    infoOutputData.setTitle(cursor.getString(3));
                    String previewUrl = cursor.getString(4);
                    // The stored type text must equal an OutputType constant name exactly;
                    // otherwise valueOf throws and the read fails.
                    OutputType outputType = OutputType.valueOf(cursor.getString(5));
                    // Only YouTube outputs without a stored preview get one derived from their
                    // url; other types keep an empty or null preview as stored.
                    if ((previewUrl == null || previewUrl.isEmpty()) &&
                            outputType.equals(OutputType.YOUTUBE)) {
                        previewUrl = Util.getSpezialPreviewUrl(url, outputType);
                    }
                    infoOutputData.setPreviewUrl(previewUrl);
                    infoOutputData.setOutputType(outputType);
                    infoOutputData.setUrlExtra(cursor.getString(6));
                    infoOutputData.setPlainTextExtra(cursor.getString(7));
                    infoData.getOutputDataList().put(language, infoOutputData);
                }
            }

            // Returning here still runs the finally block, so the cursor is closed on both the
            // success and the error path.
            if (!infoData.getOutputDataList().isEmpty()) {
                BlkiLog.debug("readInfoDataOutput: output found for infoData: " + infoData.getId());
                return;
            }
        } catch (Exception e) {
            BlkiLog.error("readInfoDataOutput.Error: " + e.getMessage());
            throw e;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Reached only when the cursor yielded no rows for this info point.
        BlkiLog.error("readInfoDataOutput: no output found for infopoint: " + infoData.getName());
        throw new Exception("no outputinfo found for infopoint: " + infoData.getName());
    }

    /**
     * DISTINCT with the join to bundle keeps each bundle once and excludes bundles flagged
     * unresolved or missing from the bundle table.
     */
    private List<String> readInfoPointBundleIds(SQLiteDatabase database, String infoPointId) {
        BlkiLog.verbose("readInfoPointBundleIds: infoPointId=" + infoPointId);

        List<String> bundleIds = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT DISTINCT " + INFOPOINTBUNDLE_COLUMN_BUNDLEID +
                    " FROM " + INFOPOINTBUNDLE_TABLE +
                    " INNER JOIN " + BUNDLE_TABLE +
                    " ON " + BUNDLE_TABLE + "." + BUNLDE_COLUMN_ID +
                    " = " + INFOPOINTBUNDLE_TABLE + "." + INFOPOINTBUNDLE_COLUMN_BUNDLEID +
                    " WHERE " + INFOPOINTBUNDLE_TABLE + "." + INFOPOINTBUNDLE_COLUMN_INFOPOINTID +
                    " = ? AND " + BUNDLE_TABLE + "." + BUNDLE_COLUMN_UNRESOLVED + " = 0",
                    new String[]{infoPointId});

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    bundleIds.add(cursor.getString(0));
                }
                BlkiLog.debug("readInfoPointBundleIds: bundles found=" + bundleIds.toString());
            } else {
                BlkiLog.debug("readInfoPointBundleIds: no bundles found");
            }
        } catch (Exception e) {
            BlkiLog.error("readInfoPointBundleIds.Error: " + e.getMessage());
            throw e;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return bundleIds;
    }

    /**
     * Writes the bundle, its outputs, its items' info points and their links in one transaction,
     * so a failure on any item leaves the earlier cached state untouched.
     */
    void setBundle(InfoBundle infoBundle) {
        BlkiLog.verbose("setBundle: " + infoBundle.getId());

        SQLiteDatabase database = this.getWritableDatabase();
        try {
            database.beginTransaction();
            writeBundle(database, infoBundle);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            BlkiLog.error("setBundle.Error: " + e.getMessage());
            throw new DataBaseException(e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * No range check is applied; 0 makes the next cleanCache treat everything written before that
     * moment as expired, and a negative value moves the cutoff into the future.
     */
    void setInfoDataCacheTimeout(int ms) {
        mInfoDataCacheTimeout = ms;
    }

    /**
     * Passes withInfoData true, so the info point's referenced bundles are also recorded as bundle
     * rows and links.
     */
    void setInfoPoint(InfoPointV2 infoPoint) {
        BlkiLog.verbose("setInfoPoint: " + infoPoint.getId());

        SQLiteDatabase database = this.getWritableDatabase();
        try {
            database.beginTransaction();
            writeInfoPoint(database, infoPoint, true);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            BlkiLog.error("setInfoPoint.Error: " + e.getMessage());
            throw new DataBaseException(e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Ids already cached as unresolved are skipped, so their timestamp is not refreshed and they
     * still expire from their earlier write.
     */
    void setUnresolvedWelnovanIds(List<String> welnovanIds) {
        BlkiLog.verbose("setUnresolvedWelnovanIds: " + welnovanIds.toString());

        SQLiteDatabase database = this.getWritableDatabase();
        try {
            database.beginTransaction();
            for (String welnovanId : welnovanIds) {
                // A welnovan cached with an info point fails the unresolved check, so it is
                // rewritten with a null info point and loses that link.
                if (!isWelnovan(database, welnovanId, true)) {
                    writeWelnovan(database, welnovanId, null);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            BlkiLog.error("setUnresolvedWelnovanIds.Error: " + e.getMessage());
            throw new DataBaseException(e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * A bundle that is missing or resolved is written with a fresh timestamp and unresolved flag
     * 1; one already marked unresolved is left as is, including its timestamp.
     */
    void setUnresolvedBundleIds(List<String> bundleIds) {
        BlkiLog.verbose("setUnresolvedBundleIds: " + bundleIds.toString());

        SQLiteDatabase database = this.getWritableDatabase();
        try {
            database.beginTransaction();
            for (String bundleId : bundleIds) {
                // For a previously resolved bundle this flips the flag to 1 but keeps its outputs
                // and links, and from then on reads return it without name or items.
                if (!isBundleId(database, bundleId, true)) {
                    writeBundleId(database, bundleId, false);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            BlkiLog.error("setUnresolvedBundleIds.Error: " + e.getMessage());
            throw new DataBaseException(e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Runs once when the database file has no schema yet; referenced tables are created before the
     * tables whose foreign keys point at them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        BlkiLog.debug("onCreate");
        db.execSQL(SQL_CREATE_INFOPOINT_TABLE);
        db.execSQL(SQL_CREATE_WELNOVAN_TABLE);
        db.execSQL(SQL_CREATE_OUTPUTINFO_TABLE);
        db.execSQL(SQL_CREATE_BUNDLE_TABLE);
        db.execSQL(SQL_CREATE_BUNDLEOUTPUT_TABLE);
        db.execSQL(SQL_CREATE_INFOPOINTBUNDLE_TABLE);
    }

    /**
     * Treats any downgrade as a reset: every table is dropped and recreated empty, so the cache is
     * rebuilt from the server afterwards.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BlkiLog.error("onDowngrade: old=" + oldVersion + ", new=" + newVersion);

        db.execSQL(SQL_DROP_INFOPOINT_TABLE);
        db.execSQL(SQL_CREATE_INFOPOINT_TABLE);
        db.execSQL(SQL_DROP_WELNOVAN_TABLE);
        db.execSQL(SQL_CREATE_WELNOVAN_TABLE);
        db.execSQL(SQL_DROP_OUTPUTINFO_TABLE);
        db.execSQL(SQL_CREATE_OUTPUTINFO_TABLE);
        db.execSQL(SQL_DROP_BUNDLE_TABLE);
        db.execSQL(SQL_CREATE_BUNDLE_TABLE);
        db.execSQL(SQL_DROP_BUNDLEOUTPUT_TABLE);
        db.execSQL(SQL_CREATE_BUNDLEOUTPUT_TABLE);
        db.execSQL(SQL_DROP_INFOPOINTBUNDLE_TABLE);
        db.execSQL(SQL_CREATE_INFOPOINTBUNDLE_TABLE);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        BlkiLog.debug("onOpen");
        super.onOpen(db);
        db.execSQL("PRAGMA foreign_keys=ON");
    }

    /**
     * The exception is thrown and caught on the spot, so every upgrade ends in the catch block,
     * dropping and recreating all six tables regardless of the versions involved.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BlkiLog.debug("onUpgrade: old=" + oldVersion + ", new=" + newVersion);
        try {
            throw new Exception();
        } catch (Exception e) {
            BlkiLog.error("onUpgrade: old=" + oldVersion + ", new=" + newVersion +
                    " => ERROR: clean table!");
            db.execSQL(SQL_DROP_INFOPOINT_TABLE);
            db.execSQL(SQL_CREATE_INFOPOINT_TABLE);
            db.execSQL(SQL_DROP_WELNOVAN_TABLE);
            db.execSQL(SQL_CREATE_WELNOVAN_TABLE);
            db.execSQL(SQL_DROP_OUTPUTINFO_TABLE);
            db.execSQL(SQL_CREATE_OUTPUTINFO_TABLE);
            db.execSQL(SQL_DROP_BUNDLE_TABLE);
            db.execSQL(SQL_CREATE_BUNDLE_TABLE);
            db.execSQL(SQL_DROP_BUNDLEOUTPUT_TABLE);
            db.execSQL(SQL_CREATE_BUNDLEOUTPUT_TABLE);
            db.execSQL(SQL_DROP_INFOPOINTBUNDLE_TABLE);
            db.execSQL(SQL_CREATE_INFOPOINTBUNDLE_TABLE);
        }
    }

    /**
     * Upserts one welnovan row, refreshing its timestamp; an existing id is updated in place, so a
     * non-null infoPointId moves it to that info point.
     */
    private void writeWelnovan(
            SQLiteDatabase db, String welnovanId, String infoPointId) throws Exception {
        BlkiLog.verbose("writeWelnovan: welnovanId=" + welnovanId + ", infoPointId=" + infoPointId);

        ContentValues cv = new ContentValues();
        cv.put(WELNOVAN_COLUMN_INFOPOINTID, infoPointId);
        cv.put(WELNOVAN_COLUMN_TIMESTAMP, System.currentTimeMillis());

        // On update, infopointid and timestamp are overwritten. Passing null therefore detaches
        // the welnovan from its info point.
        if (isWelnovan(db, welnovanId, false)) {
            // update returns the number of affected rows, and zero means the row checked just
            // before was not updated.
            if (db.update(WELNOVAN_TABLE, cv, WELNOVAN_COLUMN_ID + " = ?",
                    new String[]{welnovanId}) == 0L) {
                BlkiLog.error("writeWelnovan.update failed");
                throw new Exception("writeWelnovan.update failed");
            }

            BlkiLog.verbose("writeWelnovan: updated: welnovanId=" + welnovanId);
        } else {
            cv.put(WELNOVAN_COLUMN_ID, welnovanId);

            if (db.insert(WELNOVAN_TABLE, null, cv) < 0L) {
                BlkiLog.error("writeWelnovan.update failed");
                throw new Exception("writeWelnovan.insert failed");
            }

            BlkiLog.verbose("writeWelnovan: inserted: welnovanId=" + welnovanId);
        }
    }

    /**
     * Upserts a fully described bundle and reconciles its info point links: current items are
     * written and linked, and links present before but absent from the new items are removed. A
     * null item list throws, rolling back the caller's transaction.
     */
    private void writeBundle(SQLiteDatabase db, InfoBundle infoBundle) throws Exception {
        BlkiLog.verbose("writeBundle: infoBundle=" + infoBundle.getId());

        // The stored key combines provider and bundle id, so the same bundle id under two
        // providers becomes two rows.
        String bundleId = encodeId(infoBundle.getInfoProviderId(), infoBundle.getId());

        ContentValues cv = new ContentValues();
        // A null flag leaves the column out: a new row gets the default 0 and an existing row
        // keeps its previous value.
        Boolean itemsProtected = infoBundle.getItemsProtected();

        if (itemsProtected != null) {
            cv.put(BUNLDE_COLUMN_ITEMSPROTECTED, itemsProtected ? 1 : 0);
        }

        cv.put(BUNLDE_COLUMN_TIMESTAMP, System.currentTimeMillis());
        // Writing the full bundle clears any unresolved mark set earlier by
        // setUnresolvedBundleIds.
        cv.put(BUNDLE_COLUMN_UNRESOLVED, 0);

        List<String> infoPointIds = new ArrayList<>();

        if (isBundleId(db, bundleId, false)) {
            // The old links are read before anything changes so the pruning loop at the end knows
            // which ones to drop.
            infoPointIds = readBundleInfoPointIds(db, bundleId);
            deleteBundleOutputs(db, bundleId);

            if (db.update(BUNDLE_TABLE, cv, BUNLDE_COLUMN_ID + " = ?",
                    new String[]{bundleId}) == 0L) {
                BlkiLog.error("writeBundle.update failed");
                throw new Exception("writeBundle.update failed");
            }
        } else {
            cv.put(BUNLDE_COLUMN_ID, bundleId);

            if ((int) db.insert(BUNDLE_TABLE, null, cv) < 0) {
                BlkiLog.error("writeBundle.insert failed");
                throw new Exception("writeBundle.insert failed");
            }
        }

        Map<String, InfoBundleOutput> outputDataList = infoBundle.getOutputs();

        if (outputDataList != null) {
            for (String language : outputDataList.keySet()) {
                InfoBundleOutput infoBundleOutput = outputDataList.get(language);
                writeBundleOutput(db, bundleId, language, infoBundleOutput);
            }
        }

        // Items without an info point are skipped and create no link; info points are written with
        // withInfoData false so their own bundle references are not followed.
        for (InfoBundleItem infoBundleItem : infoBundle.getInfoBundleItems()) {
            InfoPointV2 infoPoint = infoBundleItem.getInfoPoint();
            if (infoPoint != null) {
                String infoPointId = writeInfoPoint(db, infoPoint, false);
                writeInfoPointBundle(db, infoPointId, bundleId);
                // Example: old links P1 and P2, new items P2 and P3; P2 is struck off here, P3 is
                // linked, and only P1 is left for deletion below. The info point row P1 itself
                // stays cached.
                int found = infoPointIds.indexOf(infoPointId);
                if (found >= 0) {
                    infoPointIds.remove(found);
                }
            }
        }

        for (String infoPointId : infoPointIds) {
            deleteInfoPointBundle(db, infoPointId, bundleId);
        }
    }

    /**
     * Records a bundle id without its content. withInfoData true stamps infotimestamp because an
     * info point refers to the bundle; false stamps timestamp and sets the unresolved flag. Either
     * way an existing row keeps its other columns.
     */
    private void writeBundleId(SQLiteDatabase db, String bundleId, boolean withInfoData)
            throws Exception {
        BlkiLog.verbose("writeBundleId: bundleId=" + bundleId + ",infoRelated=" + withInfoData);

        ContentValues cv = new ContentValues();
        // A new row created with withInfoData true keeps timestamp at its default 0, so
        // readInfoBundleDataList will not return it until the bundle is written in full.
        cv.put(withInfoData ? BUNLDE_COLUMN_INFOTIMESTAMP : BUNLDE_COLUMN_TIMESTAMP,
                System.currentTimeMillis());
        if (!withInfoData) {
            cv.put(BUNDLE_COLUMN_UNRESOLVED, 1);
        }

        if (isBundleId(db, bundleId, false)) {
            if (db.update(BUNDLE_TABLE, cv, BUNLDE_COLUMN_ID + " = ?",
                    new String[]{bundleId}) == 0L) {
                BlkiLog.error("writeBundleId.update failed");
                throw new Exception("writeBundleId.update failed");
            }
        } else {
            cv.put(BUNLDE_COLUMN_ID, bundleId);

            if ((int) db.insert(BUNDLE_TABLE, null, cv) < 0) {
                BlkiLog.error("writeBundleId.insert failed");
                throw new Exception("writeBundleId.insert failed");
            }
        }
    }

    /**
     * Inserts one language's title and preview url; a null output object throws and aborts the
     * caller's transaction.
     */
    private void writeBundleOutput(SQLiteDatabase db, String bundleId, String language,
                                   InfoBundleOutput infoBundleOutput) throws Exception {
        BlkiLog.verbose("writeBundleOutput: bundleId=" + bundleId + ", language=" + language);

        if (infoBundleOutput == null) {
            throw new Exception("writeBundleOutput: bundleOutput=null");
        }

        ContentValues cv = new ContentValues();

        cv.put(BUNDLEOUTPUT_COLUMN_BUNLDEID, bundleId);
        cv.put(BUNDLEOUTPUT_COLUMN_LANGUAGE, language);

        String title = infoBundleOutput.getTitle();
        if (title != null) {
            cv.put(BUNDLEOUTPUT_COLUMN_TITLE, title);
        }

        String previewUrl = infoBundleOutput.getImageWebUrl();
        if (previewUrl != null) {
            cv.put(BUNDLEOUTPUT_COLUMN_PREVIEWURL, previewUrl);
        }

        // insert returns -1 on failure, such as a duplicate (bundleid, language) key when old
        // outputs were not deleted first.
        if (db.insert(BUNDLEOUTPUT_TABLE, null, cv) < 0L) {
            BlkiLog.error("writeBundleOutput.insert failed");
            throw new Exception("writeBundleOutput.insert failed");
        }
    }

    /**
     * Upserts an info point and rewrites its welnovan ids and outputs, returning the encoded key
     * so writeBundle can link it. Only with withInfoData true are the point's referenced bundles
     * also recorded.
     */
    private String writeInfoPoint(SQLiteDatabase db, InfoPointV2 infoPoint, boolean withInfoData)
            throws Exception {
        BlkiLog.verbose("writeInfoPoint: infoPoint=" + infoPoint.getId());

        String infoPointId = encodeId(infoPoint.getInfoProviderId(), infoPoint.getId());

        ContentValues cv = new ContentValues();
        // Each write refreshes the timestamp, which restarts the point's expiry for cleanCache.
        cv.put(INFOPOINT_COLUMN_RSSI, infoPoint.getRssi());
        cv.put(INFOPOINT_COLUMN_CONDITION, infoPoint.getCondition());
        cv.put(INFOPOINT_COLUMN_TIMESTAMP, System.currentTimeMillis());

        if (isInfoPointId(db, infoPointId)) {
            // Welnovan and output rows are cleared first and rewritten below, so blukiis or
            // languages the server no longer lists disappear. Outputs must be gone before
            // reinsertion because (infopointid, language) is the primary key and a second insert
            // would fail.
            deleteBlukiis(db, infoPointId);
            deleteOutputInfos(db, infoPointId);
            if (db.update(INFOPOINT_TABLE, cv,
                    INFOPOINT_COLUMN_ID + " = ?", new String[]{infoPointId}) == 0L) {
                BlkiLog.error("writeInfoPoint.update failed");
                throw new Exception("writeInfoPoint.update failed");
            }
        } else {
            cv.put(INFOPOINT_COLUMN_ID, infoPointId);

            if ((int) db.insert(INFOPOINT_TABLE, null, cv) < 0) {
                BlkiLog.error("writeInfoPoint.insert failed");
                throw new Exception("writeInfoPoint.insert failed");
            }
        }

        // A welnovan that belonged to another info point is moved here, because writeWelnovan updates
        // an existing id in place.
        List<String> blukiis = infoPoint.getBlukiis();
        // The list is iterated without a null check, so a point without a welnovan list throws and
        // rolls back the transaction.
        for (String welnovan : blukiis) {
            writeWelnovan(db, welnovan, infoPointId);
        }

        // With no outputs the point is stored without output rows, and any later read of it fails
        // in readInfoDataOutput.
        if (infoPoint.getOutputInfos() != null) {
            for (String language : infoPoint.getOutputInfos().keySet()) {
                writeOutputInfo(db, infoPointId, language, infoPoint.getOutputInfos().get
                        (language));
            }
        }

        // Links are only added here, never removed, so a bundle the server drops from an info
        // point stays linked until the bundle itself is rewritten or expires.
        if (withInfoData) {
            List<InfoBundleItem> bundles = infoPoint.getInfoBundleItems();

            if (bundles != null) {
                for (InfoBundleItem bundle : bundles) {
                    // The bundle key reuses the info point's provider id, matching the key
                    // writeBundle would produce only when the bundle belongs to that same
                    // provider.
                    String bundleId = encodeId(infoPoint.getInfoProviderId(), bundle.getId());
                    writeBundleId(db, bundleId, true);
                    writeInfoPointBundle(db, infoPointId, bundleId);
                }
            }
        }

        return infoPointId;
    }

    /**
     * Checks first because the composite primary key would make a repeated insert return -1 and
     * throw.
     */
    private void writeInfoPointBundle(SQLiteDatabase db, String infoPointId, String bundleId)
            throws Exception {
        BlkiLog.verbose("writeInfoPointBundle: infoPointId=" + infoPointId + ", bundleId=" + bundleId);
        if (!infoPointBundleExists(db, infoPointId, bundleId)) {
            ContentValues cv = new ContentValues();

            cv.put(INFOPOINTBUNDLE_COLUMN_INFOPOINTID, infoPointId);
            cv.put(INFOPOINTBUNDLE_COLUMN_BUNDLEID, bundleId);

            if ((int) db.insert(INFOPOINTBUNDLE_TABLE, null, cv) < 0) {
                BlkiLog.error("writeInfoPointBundle failed");
                throw new Exception("writeInfoPointBundle failed");
            }
        }
    }

    /**
     * Inserts one language's output for an info point after trimming the text fields; the output
     * type is stored untrimmed, and readInfoDataOutput later resolves it with OutputType.valueOf.
     */
    private void writeOutputInfo(SQLiteDatabase db, String infoPointId, String language,
                                 OutputInfoV2 outputInfo) throws Exception {
        BlkiLog.verbose("writeOutputInfo: infoPointId=" + infoPointId + ", language=" + language);

        if (outputInfo == null) {
            throw new Exception("writeOutputInfo: outputInfo is null");
        }
        ContentValues cv = new ContentValues();

        cv.put(OUTPUTINFO_COLUMN_INFOPOINTID, infoPointId);
        cv.put(OUTPUTINFO_COLUMN_LANGUAGE, language);

        // url and outputtype are NOT NULL columns, so when either is null the column is left out,
        // insert returns -1 and this method throws.
        String url = outputInfo.getUrl();
        if (url != null) {
            cv.put(OUTPUTINFO_COLUMN_URL, url.trim());
        }

        String title = outputInfo.getTitle();
        if (title != null) {
            cv.put(OUTPUTINFO_COLUMN_TITLE, title.trim());
        }

        String previewUrl = outputInfo.getImageWebUrl();
        if (previewUrl != null) {
            cv.put(OUTPUTINFO_COLUMN_PREVIEWURL, previewUrl.trim());
        }

        String outputType = outputInfo.getType();
        if (outputType != null) {
            cv.put(OUTPUTINFO_COLUMN_OUTPUTTYPE, outputType);
        }

        // The audio file url is stored as urlextra and the text-to-speech text as plaintextextra,
        // which readInfoDataOutput returns as the url extra and plain text extra.
        String audioFileUrl = outputInfo.getAudioFileUrl();
        if (audioFileUrl != null) {
            cv.put(OUTPUTINFO_COLUMN_URLEXTRA, audioFileUrl.trim());
        }

        String textToSpeech = outputInfo.getTextToSpeech();
        if (textToSpeech != null) {
            cv.put(OUTPUTINFO_COLUMN_PLAINTEXTEXTRA, textToSpeech.trim());
        }

        if (db.insert(OUTPUTINFO_TABLE, null, cv) < 0L) {
            BlkiLog.error("writeOutputInfo.insert failed");
            throw new Exception("writeOutputInfo.insert failed");
        }
    }
}
