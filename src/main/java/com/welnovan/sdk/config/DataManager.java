/*
 * Keeps an in-memory set of WelnovanData entries keyed by welnovan id, together with the times of
 * the last data sync and the last status sync. The public cloud operations are forwarded to a
 * ConfigCloudController built around this instance. That controller's background tasks call back
 * into the package-private methods here (getWelnovanData with autoCreate, clearCloudValues and the
 * timestamp setters) to store pulled configurations and drop rejected ones. Entries are added on
 * demand and removed once clearing leaves them with no data items and sync state NONE.
 */
package com.welnovan.sdk.config;

import android.content.Context;

import com.welnovan.sdk.cloud.WelnovanCloudError;
import com.welnovan.sdk.discovery.IBeaconData;
import com.welnovan.sdk.logging.BlkiLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataManager {
    /**
     * Every id list built from this map follows HashMap iteration order, not insertion order.
     */
    private Map<String, WelnovanData> welnovanDataSet = new HashMap<>();
    /**
     * Both times are cutoffs passed to the cloud by syncDown; 0 means no sync since construction
     * or reset.
     */
    private long mLastDataSyncTime;
    private long mLastStatusSyncTime;
    private final KeyChain mKeyChain;
    private final ConfigCloudController mConfigCloudController;

    DataManager(Context context) {
        mKeyChain = new KeyChain(context);
        // The controller keeps this instance as its DataManager, so every result of a cloud call
        // lands in this map.
        mConfigCloudController = new ConfigCloudController(this, context);
    }

    private void correctValueTypes() {
        BlkiLog.debug("correctValueTypes");
        if (welnovanDataSet == null || welnovanDataSet.isEmpty()) {
            return;
        }
        for (WelnovanData data : welnovanDataSet.values()) {
            data.correctValueTypes();
        }
    }

    private void setWelnovanData(WelnovanData data) {
        welnovanDataSet.put(data.getId(), data);
    }

    /**
     * Replaces the whole map, while null input keeps the current set. correctValueTypes then runs
     * on each entry; if it throws, the error is logged and the new map stays in place.
     */
    private void setWelnovanDataSet(Map<String, WelnovanData> dataSet) {
        if (dataSet == null) {
            BlkiLog.error("setWelnovanDataSet: null");
            return;
        }
        try {
            welnovanDataSet = dataSet;
            correctValueTypes();
        } catch (Exception ex) {
            BlkiLog.error("setWelnovanDataSet.error: " + ex.getMessage());
        }
    }

    /**
     * Assign blukiis to the account
     *
     * @param orderCode order code
     */
    public void assignBlukiis(String orderCode, final OnAssignWelnovanListener listener) {
        mConfigCloudController.assignBlukiis(orderCode, listener);
    }

    /**
     * Called for ids reported DELETED or UNAUTHORIZED and for rejected pushes. Example: an entry
     * whose only items came from the cloud and whose state is NONE is removed outright; one still
     * in DATA state stays, with empty cloud values.
     */
    void clearCloudValues(String id) {
        BlkiLog.debug("clearCloudValues: " + id);
        final WelnovanData data = getWelnovanData(id);
        if (data != null) {
            data.clearCloudValues();
            if (!data.hasDataItems() && data.getSyncState().equals(WelnovanDataSyncStatus.NONE)) {
                BlkiLog.debug("clearCloudValues: remove " + id);
                welnovanDataSet.remove(id);
            }
        }
    }

    /**
     * keepModified is passed on to the entry, and the same removal rule as in clearCloudValues
     * applies.
     */
    void clearDeviceValues(String id, boolean keepModified) {
        BlkiLog.debug("clearDeviceValues: " + id + ", keepModified=" + keepModified);
        final WelnovanData data = getWelnovanData(id);
        if (data != null) {
            data.clearDeviceValues(keepModified);
            if (!data.hasDataItems() && data.getSyncState().equals(WelnovanDataSyncStatus.NONE)) {
                BlkiLog.debug("clearDeviceValues: remove " + id);
                welnovanDataSet.remove(id);
            }
        }
    }

    /**
     * Returns the first id whose data matches the beacon, or null if none does. Iteration order is
     * arbitrary, so with several matches any one of them may come back. If checking one entry
     * throws, it is logged and the next entry is tried.
     */
    String findSecureBeacon(IBeaconData iBeacon) {
        BlkiLog.debug("findSecureBeacon: uuid=" + iBeacon.getUuid() + ", major=" + iBeacon.getMajor() + ", minor=" + iBeacon.getMinor());

        for (String id : welnovanDataSet.keySet()) {
            try {
                BlkiLog.debug("findSecureBeacon: check id=" + id);
                if (welnovanDataSet.get(id).checkSecureBeaconValues(iBeacon)) {
                    BlkiLog.debug("findSecureBeacon: found welnovanId=" + id);
                    return id;
                }
            } catch (Exception ex) {
                BlkiLog.debug("findSecureBeacon(id=" + id + "): " + ex.getMessage());
            }
            BlkiLog.debug("findSecureBeacon: not found");
        }

        return null;
    }

    /**
     * A null id gives null even with autoCreate. With autoCreate a fresh WelnovanData is inserted
     * under the id, as syncDown does for each pulled configuration.
     */
    WelnovanData getWelnovanData(String welnovanId, boolean autoCreate) {
        if (welnovanId == null) {
            return null;
        }
        WelnovanData data = welnovanDataSet.get(welnovanId);
        if (autoCreate && data == null) {
            BlkiLog.debug("getWelnovanData: create: " + welnovanId);
            data = new WelnovanData(welnovanId);
            setWelnovanData(data);
        }
        return data;
    }

    /**
     * @return all welnovan ids in database
     */
    public List<String> getWelnovanDataList() {
        return new ArrayList<>(welnovanDataSet.keySet());
    }

    /**
     * @return all welnovan ids with data synced states
     */
    public List<String> getFullDataSyncedWelnovanDataList() {
        // Only entries in DATA state count; syncDown uses this list to decide which ids are pulled
        // incrementally, deleted or treated as new.
        final List<String> dataSynced = new ArrayList<>();
        for (String id : welnovanDataSet.keySet()) {
            if (welnovanDataSet.get(id).getSyncState().equals(WelnovanDataSyncStatus.DATA)) {
                dataSynced.add(id);
            }
        }
        return dataSynced;
    }

    KeyChain getKeyChain() {
        return mKeyChain;
    }

    public long getLastDataSyncTime() {
        return mLastDataSyncTime;
    }

    public long getLastStatusSyncTime() {
        return mLastStatusSyncTime;
    }

    /**
     * @return all welnovan ids with a sync state other than NONE
     */
    public List<String> getSyncedWelnovanDataList() {
        final List<String> synced = new ArrayList<>();
        for (String id : welnovanDataSet.keySet()) {
            if (!welnovanDataSet.get(id).getSyncState().equals(WelnovanDataSyncStatus.NONE)) {
                synced.add(id);
            }
        }
        return synced;
    }

    public boolean isDataModified() {
        if (welnovanDataSet == null || welnovanDataSet.isEmpty()) {
            return false;
        }
        for (WelnovanData data : welnovanDataSet.values()) {
            if (data.isModified()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the status was loaded
     *
     * @return true if loaded
     */
    public boolean isStatusLoaded() {
        // The status time is 0 after construction or reset and is set only by a successful status
        // load, so this is false until then.
        return mLastStatusSyncTime > 0;
    }

    /**
     * @deprecated use sync method
     */
    @Deprecated
    public void loadWelnovan(String welnovanId, final OnLoadWelnovanListener listener) {
        mConfigCloudController.loadWelnovan(welnovanId, listener);
    }

    /**
     * Download the list of all Welnovan IDs, which are visible/assigned to the account.
     */
    public void loadStatus(final OnLoadStatusListener listener) {
        mConfigCloudController.loadStatus(listener);
    }

    /**
     * Delete all saved welnovan data
     */
    public void reset() {
        // With the map empty and both times at 0, a following sync without ids finds no
        // DATA-synced id and so sends no download request.
        welnovanDataSet.clear();
        mLastDataSyncTime = 0;
        mLastStatusSyncTime = 0;
    }

    void setLastDataSyncTime(long lastDataSyncTime) {
        this.mLastDataSyncTime = lastDataSyncTime;
    }

    void setLastStatusSyncTime(long lastStatusSyncTime) {
        this.mLastStatusSyncTime = lastStatusSyncTime;
    }

    /**
     * Syncs the data with the config cloud.
     */
    public void sync(final OnSyncListener listener) {
        // A null filter syncs every DATA-synced id and never produces DELETED results.
        sync(listener, null);
    }

    /**
     * Syncs the data with the config cloud.
     *
     * @param filterIds sync only this ids (null = everyone)
     */
    public void sync(final OnSyncListener listener, List<String> filterIds) {
        // With filterIds, DATA-synced ids missing from the list have their cloud values cleared
        // and are reported DELETED. Listed ids not yet DATA-synced are loaded in full, or reported
        // UNAUTHORIZED when the cloud returns nothing for them.
        mConfigCloudController.sync(listener, filterIds);
    }

    public WelnovanData getWelnovanData(String welnovanId) {
        return getWelnovanData(welnovanId, false);
    }

    public interface OnAssignWelnovanListener {
        /**
         * Successful assigned
         *
         * @param count    assigned count
         * @param welnovanIds assigned IDs
         */
        void onAssignBlukiis(int count, List<String> welnovanIds);

        /**
         * @param error failed call
         */
        void onError(WelnovanCloudError error);
    }

    public interface OnWelnovanCloudErrorListener {
        /**
         * @param error failed call
         */
        void onError(WelnovanCloudError error);
    }

    @Deprecated
    public interface OnLoadWelnovanListener {
        /**
         * Successful loaded
         */
        void onLoadWelnovan();

        /**
         * @param error failed call
         */
        void onError(WelnovanCloudError error);
    }

    public interface OnLoadStatusListener {
        /**
         * Successful loaded
         *
         * @param welnovanIds loaded watched IDs
         */
        void onLoadStatus(List<String> welnovanIds);

        /**
         * @param error failed call
         */
        void onError(WelnovanCloudError error);
    }

    public interface OnSyncListener {
        /**
         * Successful synced
         *
         * @param pushed       pushed blukiis (current state)
         * @param loaded       loaded blukiis (current state)
         */
        void onSync(Map<String, WelnovanDataSyncResult> pushed, Map<String, WelnovanDataSyncResult> loaded);

        /**
         * @param error failed call
         */
        void onError(WelnovanCloudError error);
    }
}
