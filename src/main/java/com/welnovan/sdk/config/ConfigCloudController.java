/*
 * Runs the cloud side of configuration syncing on background AsyncTasks. DataManager calls
 * assignBlukiis, loadWelnovan, loadStatus or sync, and each of these starts a task on the shared
 * thread pool. The task invokes methods on WelnovanController's cloud object by name through
 * Util.invokeMethod, writes the results into the DataManager passed in, and reports to the
 * listener from onPostExecute. A sync first pushes locally modified data (syncUp), then pulls
 * cloud data (syncDown). If the pull returned any result, it then downloads firmware that
 * DATA-synced devices still need. A failure is turned into a WelnovanCloudError by
 * errorOfException and goes to onError instead of the result.
 */
package com.welnovan.sdk.config;

import android.content.Context;
import android.os.AsyncTask;

import com.appspot.welnovan_info_app_dev.config.model.WelnovanConfiguration;
import com.welnovan.sdk.cloud.WelnovanCloudError;
import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.logging.BlkiLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ConfigCloudController {
    /**
     * Owner of the per-welnovan data and of both sync timestamps; syncDown and syncUp read and
     * change it from the background thread.
     */
    private final DataManager mDataManager;
    private final FirmwareStorage firmwareStorage;

    ConfigCloudController(DataManager dataManager, Context context) {
        mDataManager = dataManager;
        firmwareStorage = new FirmwareStorage(context);
    }

    /**
     * The argsTypes array gives the primitive long and boolean parameter types, which the boxed
     * values in args cannot express. The status load passes a null id list here; the result is
     * cast without a check.
     */
    private List<WelnovanConfiguration> callSyncDownRequest(long timestamp, boolean status, List<String> welnovanIds) throws Exception {
        final Object[] args = new Object[]{
                timestamp,
                status,
                welnovanIds
        };
        final Class[] argsTypes = new Class[]{
                long.class,
                boolean.class,
                List.class
        };
        return (List<WelnovanConfiguration>) Util.invokeMethod(WelnovanController.getInstance().getCloud(), "syncDown", args, argsTypes);
    }

    /**
     * synchronous!
     */
    private void downloadRequiredFirmwares() {
        // Blocks until downloadFiles returns a map from firmware key to success flag. Failures are
        // only logged, so a failed download never turns a sync into an error.
        BlkiLog.debug("Download required firmwares");

        final List<FirmwareIdentifier> requiredFirmwares = getRequiredFirmwaresFromOfflineData();

        for (final Map.Entry<String, Boolean> entry : firmwareStorage.downloadFiles(requiredFirmwares).entrySet()) {
            if (!entry.getValue()) {
                BlkiLog.warn("Download of Firmware %s failed!", entry.getKey());
            } else {
                BlkiLog.debug("Download of Firmware %s done!", entry.getKey());
            }
        }
    }

    /**
     * For failed cloud calls the tasks pass the InvocationTargetException's target, so together
     * with the getCause below two wrapping levels are removed before WelnovanCloudError.from sees
     * the throwable; for any other exception only its own cause is used.
     */
    private static WelnovanCloudError errorOfException(Throwable t) {
        try {
            // Unwraps one level with getCause; a failed mapping is reported as SERVER_ERROR.
            return (WelnovanCloudError) Util.invokeMethod(WelnovanCloudError.class, "from", t.getCause(), Throwable.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return WelnovanCloudError.SERVER_ERROR;
    }

    /**
     * The value read from the device wins and the cloud value is only the fallback; null comes
     * back when neither is set, which getRequiredFirmwaresFromOfflineData treats as a reason to
     * skip the welnovan.
     */
    private String getDeviceFirmware(final WelnovanData data) {
        final WelnovanDataItem<String> firmware = data.getWelnovanFirmware();
        return firmware.getDeviceValue() != null ? firmware.getDeviceValue() : firmware.getCloudValue();
    }

    private String getDeviceHardware(final WelnovanData data) {
        final WelnovanDataItem<String> hardware = data.getWelnovanHardware();
        return hardware.getDeviceValue() != null ? hardware.getDeviceValue() : hardware.getCloudValue();
    }

    /**
     * Walks the DATA-synced welnovans and keeps the available firmware only for those that can and
     * still need to take it. Entries with no data, no available firmware, or unknown hardware or
     * firmware are skipped. The HashSet collapses equal identifiers, so a firmware shared by
     * several devices is downloaded once.
     */
    private List<FirmwareIdentifier> getRequiredFirmwaresFromOfflineData() {
        final List<String> blukiis = WelnovanController.getInstance().getConfigDataManager().getFullDataSyncedWelnovanDataList();
        final Set<FirmwareIdentifier> requiredFirmwares = new HashSet<>();
        for (String id : blukiis) {
            final WelnovanData data = WelnovanController.getInstance().getConfigDataManager().getWelnovanData(id);
            if (data == null) {
                continue;
            }

            final FirmwareIdentifier firmwareIdDevice = data.getAvailableFirmware();
            if (firmwareIdDevice == null) {
                continue;
            }

            final String currentHardware = getDeviceHardware(data);
            // Example: the available firmware targets hardware H1 but the device reports H2, so it
            // is skipped as meant for other hardware.
            if (currentHardware == null || !firmwareIdDevice.getHardwareId().equals(currentHardware)) {
                continue;
            }

            final String currentFirmware = getDeviceFirmware(data);
            // Example: hardware matches and the available firmware is F2. A device on F1 gets F2
            // queued; a device already on F2 is skipped as up to date.
            if (currentFirmware == null || firmwareIdDevice.getFirmwareId().equals(currentFirmware)) {
                continue;
            }

            requiredFirmwares.add(firmwareIdDevice);
        }

        return new ArrayList<>(requiredFirmwares);
    }

    /**
     * synchronous!
     *
     * @return Map of WelnovanDataSyncResult.DELETED, OK, UNAUTHORIZED
     */
    private Map<String, WelnovanDataSyncResult> syncDown(boolean loadStatus, List<String> welnovanIds) throws Exception {
        List<WelnovanConfiguration> cloudLoaded;
        final Map<String, WelnovanDataSyncResult> itemResults = new HashMap<>();
        List<String> unauthorized = new ArrayList<>();
        int deletedSize = 0;
        // Status mode fetches changes since the last status sync for all ids, since the list is
        // null. The status time is written only after the request returns, so a request that
        // throws leaves the old time in place for the next try.
        if (loadStatus) {
            cloudLoaded = callSyncDownRequest(mDataManager.getLastStatusSyncTime(), true, null);
            mDataManager.setLastStatusSyncTime(System.currentTimeMillis());
        } else {
            // Data mode uses the last data sync time as an incremental cutoff for ids that are
            // already DATA-synced.
            long timestamp = mDataManager.getLastDataSyncTime();

            final List<String> currentCloudBlukiis = mDataManager.getFullDataSyncedWelnovanDataList();
            if (welnovanIds == null) {
                // if no ids declared, then check all which have values on the cloud before
                if (!currentCloudBlukiis.isEmpty()) {
                    cloudLoaded = callSyncDownRequest(timestamp, false, currentCloudBlukiis);
                } else {
                    cloudLoaded = new ArrayList<>();
                }
            } else {
                // Example: DATA-synced ids are [a, b] and the request is [b, c]. Then a has its
                // cloud values cleared and is marked DELETED, b is pulled incrementally from the
                // timestamp, and c becomes an unauthorized candidate.
                final List<String> currentLoadBlukiis = new ArrayList<>();
                for (String id : currentCloudBlukiis) {
                    if (welnovanIds.contains(id)) {
                        currentLoadBlukiis.add(id);
                    } else {
                        // clear all cloud values which are deleted
                        mDataManager.clearCloudValues(id);
                        itemResults.put(id, WelnovanDataSyncResult.DELETED);
                        deletedSize++;
                    }
                }
                BlkiLog.debug("syncDown: deleted.size=" + deletedSize);

                // ids on cloud should have values
                cloudLoaded = new ArrayList<>();
                if (!currentLoadBlukiis.isEmpty()) {
                    cloudLoaded.addAll(callSyncDownRequest(timestamp, false, currentLoadBlukiis));
                }

                for (String id : welnovanIds) {
                    if (!currentCloudBlukiis.contains(id)) {
                        unauthorized.add(id);
                    }
                }

                // new ids are loaded completely; those not returned are unauthorized
                if (!unauthorized.isEmpty()) {
                    // Timestamp 0 asks for the full data of ids new to this device; whatever comes
                    // back is marked OK below and the rest UNAUTHORIZED.
                    cloudLoaded.addAll(callSyncDownRequest(0, false, unauthorized));
                }
            }
            // Reached only when every request above succeeded; an exception skips it, so the next
            // sync repeats with the old cutoff.
            mDataManager.setLastDataSyncTime(System.currentTimeMillis());
        }

        /**
         * current OK
         */
        int loadedSize = 0;
        // Each returned configuration creates its local entry if missing and is stored with
        // loadStatus, which tells setCloudConfiguration whether status or full data was pulled; OK
        // replaces any earlier result for the same id.
        for (WelnovanConfiguration item : cloudLoaded) {
            mDataManager.getWelnovanData(item.getId(), true).setCloudConfiguration(item, loadStatus);
            itemResults.put(item.getId(), WelnovanDataSyncResult.OK);
            loadedSize++;
        }
        BlkiLog.debug("syncDown: loaded.size=" + loadedSize);

        /**
         * unauthorized
         */
        int unauthorizedSize = 0;
        // Only candidates the cloud returned nothing for are cleared. In status mode, and when
        // welnovanIds is null, this list stays empty, so the result then holds only OK entries.
        for (String id : unauthorized) {
            if (!itemResults.containsKey(id)) {
                mDataManager.clearCloudValues(id);
                itemResults.put(id, WelnovanDataSyncResult.UNAUTHORIZED);
                unauthorizedSize++;
            }
        }
        BlkiLog.debug("syncDown: unauthorized.size=" + unauthorizedSize);

        return itemResults;
    }

    /**
     * synchronous!
     *
     * @return Map of WelnovanDataSyncResult.OK, UNAUTHORIZED
     */
    private Map<String, WelnovanDataSyncResult> syncUp() throws Exception {
        BlkiLog.debug("syncUp");
        final Map<String, WelnovanDataSyncResult> itemResults = new HashMap<>();
        final List<WelnovanConfiguration> localModified = new ArrayList<>();
        // Only entries in DATA state with local modifications are pushed, and each is marked OK
        // before the request. If none qualify, no request is made and an empty map comes back.
        for (String id : mDataManager.getSyncedWelnovanDataList()) {
            WelnovanData data = mDataManager.getWelnovanData(id);
            if (data != null && data.isModified() && data.getSyncState().equals(WelnovanDataSyncStatus.DATA)) {
                BlkiLog.debug("syncUp modified: " + data.getId());
                localModified.add(data.getCloudConfiguration());
                itemResults.put(data.getId(), WelnovanDataSyncResult.OK);
            }
        }

        BlkiLog.debug("syncUp push count: " + localModified.size());
        if (!localModified.isEmpty()) {
            BlkiLog.debug("syncUp call request");
            //@noinspection unchecked
            Map<String, String> unauthorized = (Map<String, String>) Util.invokeMethod(WelnovanController.getInstance().getCloud(), "syncUp", localModified, List.class);

            for (Map.Entry<String, String> entry : unauthorized.entrySet()) {
                itemResults.put(entry.getKey(), WelnovanDataSyncResult.UNAUTHORIZED);
            }

            // Accepted items commit their modified values through syncModifiedValues. Rejected
            // ones lose their cloud values, which can drop the entry from DataManager when no data
            // items are left and the sync state is NONE.
            for (String id : itemResults.keySet()) {
                if (itemResults.get(id).equals(WelnovanDataSyncResult.OK)) {
                    WelnovanData data = mDataManager.getWelnovanData(id);
                    if (data != null) {
                        BlkiLog.debug("syncUp: pusk ok => syncModifiedValues: " + id);
                        data.syncModifiedValues();
                    }
                } else {
                    BlkiLog.debug("syncUp: pusk failed => clearCloudValues: " + id);
                    mDataManager.clearCloudValues(id);
                }
            }
        }

        return itemResults;
    }

    void assignBlukiis(String orderCode, DataManager.OnAssignWelnovanListener listener) {
        BlkiLog.debug("assignBlukiis");
        // The thread pool executor lets this task run alongside the others started here instead of
        // queuing behind them.
        new AssignBlukiisTask(listener, orderCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void loadWelnovan(String welnovanId, DataManager.OnLoadWelnovanListener listener) {
        BlkiLog.debug("loadWelnovan");
        new LoadWelnovanTask(listener, welnovanId, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void loadStatus(DataManager.OnLoadStatusListener listener) {
        BlkiLog.debug("loadStatus");
        new LoadStatusTask(listener, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void sync(DataManager.OnSyncListener listener, List<String> welnovanIds) {
        BlkiLog.debug("sync: welnovanIds=" + welnovanIds);
        new SyncTask(listener, welnovanIds, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Needs no controller reference, because it only calls the cloud and never touches
     * DataManager.
     */
    private static class AssignBlukiisTask extends AsyncTask<String, Void, WelnovanCloudError> {
        private DataManager.OnAssignWelnovanListener mListener;
        private String mOrderCode;
        private com.appspot.welnovan_info_app_dev.config.model.ResponseData responseData;

        AssignBlukiisTask(DataManager.OnAssignWelnovanListener listener, String orderCode) {
            mListener = listener;
            mOrderCode = orderCode;
        }

        @Override
        protected WelnovanCloudError doInBackground(String... params) {
            try {
                // Kept in a field so onPostExecute on the main thread can read it; a null return
                // from doInBackground signals success.
                responseData = (com.appspot.welnovan_info_app_dev.config.model.ResponseData) Util.invokeMethod(WelnovanController.getInstance().getCloud(), "assignBlukiis", mOrderCode, String.class);
            } catch (InvocationTargetException ex) {
                return errorOfException(ex.getTargetException());
            } catch (Exception ex) {
                return errorOfException(ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(WelnovanCloudError error) {
            if (mListener != null) {
                if (error == null) {
                    List<String> welnovanIds = new ArrayList<>();

                    // The count is the response status string read as an integer, and the ids are
                    // the keys of the response data map. With no response the listener gets 0 and
                    // an empty list.
                    int count = 0;
                    if (responseData != null) {
                        count = Integer.valueOf(responseData.getStatus());
                        if (responseData.getData() != null && !responseData.getData().entrySet().isEmpty()) {
                            for (Map.Entry<String, ?> entry : responseData.getData().entrySet()) {
                                welnovanIds.add(entry.getKey());
                            }
                        }
                    }

                    mListener.onAssignBlukiis(count, welnovanIds);
                } else {
                    mListener.onError(error);
                }
            }
        }
    }

    private static class SyncTask extends AsyncTask<String, Void, WelnovanCloudError> {
        /**
         * Dereferenced at each step of doInBackground rather than held strongly by the task.
         */
        private final WeakReference<ConfigCloudController> ref;
        private final DataManager.OnSyncListener mListener;
        private final List<String> mWelnovanIds;
        private Map<String, WelnovanDataSyncResult> mLoadedItems;
        private Map<String, WelnovanDataSyncResult> mPushedItems;

        SyncTask(DataManager.OnSyncListener listener, List<String> welnovanIds, ConfigCloudController configCloudController) {
            this.ref = new WeakReference<>(configCloudController);
            this.mListener = listener;
            this.mWelnovanIds = welnovanIds;
        }

        @Override
        protected WelnovanCloudError doInBackground(String... params) {
            try {
                BlkiLog.debug("SyncTask.doInBackground");
                // The push runs before the pull, so local edits are sent and then committed or
                // cleared before cloud data for the same ids is stored. The two result maps reach
                // onSync as pushed and loaded.
                mPushedItems = ref.get().syncUp();
                mLoadedItems = ref.get().syncDown(false, mWelnovanIds);

                // Firmware downloads run only when the pull touched at least one welnovan, and still
                // inside the background thread.
                if (mLoadedItems.size() > 0) {
                    ref.get().downloadRequiredFirmwares();
                }
            } catch (InvocationTargetException ex) {
                return errorOfException(ex.getTargetException());
            } catch (Exception ex) {
                return errorOfException(ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(WelnovanCloudError error) {
            BlkiLog.debug("SyncTask.onPostExecute");
            if (mListener != null) {
                if (error == null) {
                    // Both maps were filled in doInBackground; error is null only when syncUp and
                    // syncDown both completed.
                    mListener.onSync(mPushedItems, mLoadedItems);
                } else {
                    mListener.onError(error);
                }
            }
        }
    }

    private static class LoadStatusTask extends AsyncTask<String, Void, WelnovanCloudError> {
        private WeakReference<ConfigCloudController> ref;
        private DataManager.OnLoadStatusListener mListener;
        private List<String> mLoadedItems;

        LoadStatusTask(DataManager.OnLoadStatusListener listener, ConfigCloudController configCloudController) {
            this.ref = new WeakReference<>(configCloudController);
            this.mListener = listener;
        }

        @Override
        protected WelnovanCloudError doInBackground(String... params) {
            try {
                BlkiLog.debug("LoadStatusTask.doInBackground");
                // Status mode never yields DELETED or UNAUTHORIZED, so the keys are exactly the
                // ids whose configuration the cloud returned.
                Map<String, WelnovanDataSyncResult> welnovanDataSyncResultMap = ref.get().syncDown(true, null);
                mLoadedItems = new ArrayList<>(welnovanDataSyncResultMap.keySet());
            } catch (InvocationTargetException ex) {
                return errorOfException(ex.getTargetException());
            } catch (Exception ex) {
                return errorOfException(ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(WelnovanCloudError error) {
            BlkiLog.debug("LoadStatusTask.onPostExecute");
            if (mListener != null) {
                if (error == null) {
                    mListener.onLoadStatus(mLoadedItems);
                } else {
                    mListener.onError(error);
                }
            }
        }
    }

    private static class LoadWelnovanTask extends AsyncTask<String, Void, WelnovanCloudError> {
        private final DataManager.OnLoadWelnovanListener mListener;
        private final String mWelnovanId;
        private final WeakReference<ConfigCloudController> ref;

        LoadWelnovanTask(DataManager.OnLoadWelnovanListener listener, String welnovanId, ConfigCloudController configCloudController) {
            this.mListener = listener;
            this.mWelnovanId = welnovanId;
            this.ref = new WeakReference<>(configCloudController);
        }

        @Override
        protected WelnovanCloudError doInBackground(String... params) {
            try {
                BlkiLog.debug("LoadWelnovanTask.doInBackground");
                // A null configuration from the cloud stores nothing, but success is still
                // reported through onLoadWelnovan.
                WelnovanConfiguration loaded = (WelnovanConfiguration) Util.invokeMethod(WelnovanController.getInstance().getCloud(), "loadWelnovan", mWelnovanId, String.class);
                if (loaded != null) {
                    // autoCreate gives an id that is unknown locally its own entry; false stores
                    // it as a data pull, as syncDown does in data mode.
                    ref.get().mDataManager.getWelnovanData(mWelnovanId, true).setCloudConfiguration(loaded, false);
                }
            } catch (InvocationTargetException ex) {
                return errorOfException(ex.getTargetException());
            } catch (Exception ex) {
                return errorOfException(ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(WelnovanCloudError error) {
            if (mListener != null) {
                if (error == null) {
                    mListener.onLoadWelnovan();
                } else {
                    mListener.onError(error);
                }
            }
        }
    }
}
