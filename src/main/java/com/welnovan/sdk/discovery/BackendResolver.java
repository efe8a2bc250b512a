/*
 * Replaces encrypted iBeacon values with the backend's id, MAC address and iBeacon major/minor,
 * with a time-limited cache in front of the cloud. decryptSecureBeacons checks authentication,
 * copies the input list and starts DecryptSecureBeaconsTask on the thread pool. The task runs
 * resolveSecureBeacons on a worker thread and reports either the updated list or a
 * WelnovanCloudError on the main thread. resolveSecureBeacons builds a key from UUID, major and
 * minor for each encrypted entry; resolveSecureBeaconsByBackend answers from the cache and fetches
 * the rest; the matches are then written back into the copied DiscoveryData. mIsResolving marks a
 * run in progress but does not block a second one.
 */
package com.welnovan.sdk.discovery;

import android.os.AsyncTask;

import com.appspot.blukii_info_app_dev.securebeacon.model.SecureBeacon;
import com.welnovan.sdk.cloud.WelnovanCloud;
import com.welnovan.sdk.cloud.WelnovanCloudError;
import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.logging.BlkiLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BackendResolver {

    /**
     * Maps each request key (uppercase UUID without dashes, major and minor joined by '-') to the
     * time it was stored and the backend's answer. A null answer records that the backend resolved
     * nothing for that key, so the key is not requested again while the entry stays valid.
     */
    private Map<String, Map.Entry<Long, SecureBeacon>> mSecureBeaconCache = new HashMap<>();
    /**
     * Maximum entry age in milliseconds, compared against the current time minus the stored time;
     * zero or a negative value turns caching off and clears the cache on each backend resolve.
     */
    private int mDecryptSecureBeaconCacheTimeout = WelnovanClient.SECUREBEACON_CACHETIMEOUT_DEFAULT;
    /**
     * Set when a resolve starts and cleared in the task's finally block; it only triggers a
     * warning and does not prevent a parallel run.
     */
    private boolean mIsResolving = false;

    private final WelnovanCloud mWelnovanCloud;

    BackendResolver() {
        mWelnovanCloud = WelnovanController.getInstance().getCloud();
    }

    void decryptSecureBeacons(final List<DiscoveryData> decryptSecureBeaconsList, final
    WelnovanClient.OnDecryptSecureBeaconsListener onDecryptSecureBeaconsListener) {
        BlkiLog.debug("decryptSecureBeacons");
        // When not authenticated, onError is called synchronously on the caller's thread and no
        // task is started.
        if (!mWelnovanCloud.isAuthenticated()) {
            BlkiLog.error("decryptSecureBeacons: not authenticated");
            onDecryptSecureBeaconsListener.onError(WelnovanCloudError.UNAUTHORIZED);
            return;
        }

        // A resolve that is still running only produces a warning; the new task starts anyway, and
        // whichever task finishes first clears the flag.
        if (mIsResolving) {
            BlkiLog.warn("decryptSecureBeacons: last resolve is still running");
        }
        mIsResolving = true;

        // create deep copies of discovery beacon data
        List<DiscoveryData> copyDecryptSecureBeaconList = new ArrayList<>();
        // The task mutates new DiscoveryData objects built from each entry, and it passes those
        // objects, not the caller's list, to the listener.
        for (DiscoveryData discoveryData : decryptSecureBeaconsList) {
            copyDecryptSecureBeaconList.add(new DiscoveryData(discoveryData));
        }

        BackendResolver.DecryptSecureBeaconsTask decryptSecureBeaconsTask = new
                BackendResolver.DecryptSecureBeaconsTask(this, copyDecryptSecureBeaconList,
                onDecryptSecureBeaconsListener);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
        // on the serial default; cache access stays serialized because
        // resolveSecureBeaconsByBackend is synchronized.
        decryptSecureBeaconsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs one resolve on a worker thread and delivers the outcome on the main thread; it holds
     * the resolver only weakly, so a pending task does not keep the resolver alive.
     */
    private static class DecryptSecureBeaconsTask extends AsyncTask<String, Void, WelnovanCloudError> {
        List<DiscoveryData> mDiscoveryDataList;
        /**
         * Number of entries decrypted; written in doInBackground and read in onPostExecute.
         */
        int mDecryptedCount = 0;
        WelnovanClient.OnDecryptSecureBeaconsListener mListener;
        private WeakReference<BackendResolver> ref;

        DecryptSecureBeaconsTask(BackendResolver resolver, List<DiscoveryData> discoveryDataList,
                                 WelnovanClient.OnDecryptSecureBeaconsListener listener) {
            ref = new WeakReference<>(resolver);
            mDiscoveryDataList = discoveryDataList;
            mListener = listener;
        }

        @Override
        protected WelnovanCloudError doInBackground(String... params) {
            // A collected resolver returns null, which onPostExecute treats as success, so the
            // listener gets the untouched list with a count of 0.
            BackendResolver resolver = ref.get();
            if (resolver == null) {
                return null;
            }
            BlkiLog.debug("Starting DecryptSecureBeaconsTask");
            try {
                mDecryptedCount = resolver.resolveSecureBeacons(mDiscoveryDataList);
            } catch (InvocationTargetException ex) {
                BlkiLog.error("DecryptSecureBeaconsTask.error: " + ex.getTargetException()
                        .getMessage());
                return errorOfException(ex.getTargetException());
            } catch (Exception ex) {
                BlkiLog.error("DecryptSecureBeaconsTask.error: " + ex.getMessage());
                return errorOfException(ex);
            } finally {
                BlkiLog.debug("Finishing DecryptSecureBeaconsTask");
                // Runs on every exit path, including errors, so the flag stays set only while a
                // task is inside doInBackground.
                resolver.mIsResolving = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(WelnovanCloudError error) {
            // With a null listener the outcome is dropped; otherwise exactly one of the two
            // callbacks fires.
            if (mListener != null) {
                if (error == null) {
                    mListener.onDecryptSecureBeacons(mDiscoveryDataList, mDecryptedCount);
                } else {
                    mListener.onError(error);
                }
            }
        }
    }

    /**
     * Maps the exception's cause, not the exception itself; returns SERVER_ERROR when mapping fails.
     */
    private static WelnovanCloudError errorOfException(Throwable ex) {
        WelnovanCloudError error = null;
        try {
            // Passes the cause as a Throwable argument to Util.invokeMethod with the name from. A
            // failure there is only printed, and both a failure and a null result fall back to
            // SERVER_ERROR.
            error = (WelnovanCloudError) Util.invokeMethod(WelnovanCloudError.class, "from",
                    ex.getCause(), Throwable.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return error != null ? error : WelnovanCloudError.SERVER_ERROR;
    }

    /**
     * Returns how many entries were decrypted. Each ENCRYPTED entry that has iBeacon data becomes
     * a request key: for example, UUID 12345678-9abc-def0-1234-56789abcdef0 with major 1 and minor
     * 2 gives 123456789ABCDEF0123456789ABCDEF0-1-2. Two entries with the same key collapse to the
     * last one put, so only that entry is updated.
     */
    private int resolveSecureBeacons(List<DiscoveryData> discoveryDataList) throws Exception {
        BlkiLog.debug("resolveSecureBeacons");

        Map<String, DiscoveryData> decryptSecureBeaconsMap = new HashMap<>();
        for (DiscoveryData discoveryData : discoveryDataList) {
            // getSecureBeaconState() must be non-null here, because equals is called on it.
            if (discoveryData.getSecureBeaconState().equals(SecureBeaconState.ENCRYPTED)) {
                IBeaconData iBeaconData = discoveryData.getiBeaconData();
                if (iBeaconData != null) {
                    // If getUuid() returns null, toString throws inside this try; the entry is
                    // logged and left out of the request.
                    try {
                        String iBeaconString = iBeaconData.getUuid().toString().replace("-", "")
                                .toUpperCase();
                        iBeaconString += "-" + String.valueOf(iBeaconData.getMajor());
                        iBeaconString += "-" + String.valueOf(iBeaconData.getMinor());
                        decryptSecureBeaconsMap.put(iBeaconString, discoveryData);
                    } catch (Exception ex) {
                        BlkiLog.error("resolveSecureBeacons: mac=" + discoveryData.getMacAddress()
                                + ": invalid ibeacon values");
                    }
                } else {
                    BlkiLog.debug("resolveSecureBeacons: mac=" + discoveryData.getMacAddress() +
                            ": ibeacon missing");
                }
            }
        }

        // Returning here keeps a list with no usable encrypted entries from touching the cache or
        // the backend.
        if (decryptSecureBeaconsMap.isEmpty()) {
            BlkiLog.debug("resolveSecureBeacons: no secure beacons available");
            return 0;
        }

        List<SecureBeacon> secureBeaconList = resolveSecureBeaconsByBackend(new ArrayList<>
                (decryptSecureBeaconsMap.keySet()));
        if (secureBeaconList == null || secureBeaconList.isEmpty()) {
            BlkiLog.debug("resolveSecureBeacons: no resolved secure beacons");
            return 0;
        }

        int resolveCount = 0;
        for (SecureBeacon secureBeacon : secureBeaconList) {
            try {
                String welnovanId = secureBeacon.getId();

                // Each backend result is matched back by getSecureBeaconResult, which must equal a
                // request key built above; a result with no match is logged and skipped.
                DiscoveryData srcDiscoveryData = decryptSecureBeaconsMap.get(secureBeacon
                        .getSecureBeaconResult());
                if (srcDiscoveryData == null) {
                    BlkiLog.error("resolveSecureBeacons: resolved result not in request list: " +
                            secureBeacon.getSecureBeaconResult());
                    continue;
                }

                // The MAC is set before the iBeacon check, so an entry skipped at that check keeps
                // the new MAC while its state stays ENCRYPTED.
                srcDiscoveryData.setMacAddress(Util.extractWelnovanMac(welnovanId));
                IBeaconData srcIBeaconData = srcDiscoveryData.getiBeaconData();
                if (srcIBeaconData == null) {
                    BlkiLog.error("resolveSecureBeacons: invalid discoveryData: " + secureBeacon
                            .getSecureBeaconResult());
                    continue;
                }

                // set ibeacon data
                srcIBeaconData.setMajor(Integer.valueOf(secureBeacon.getIBeaconMajor()));
                srcIBeaconData.setMinor(Integer.valueOf(secureBeacon.getIBeaconMinor()));
                BlkiLog.verbose("resolveSecureBeacons: encrypted: id=" + welnovanId
                        + ", major=" + srcIBeaconData.getMajor()
                        + ", minor=" + srcIBeaconData.getMinor());

                // set tag data
                srcDiscoveryData.setWelnovanId(welnovanId);
                // The entry is counted only after id, major, minor and state are all set. An
                // exception part-way is caught below and leaves the fields set so far changed but
                // the count unchanged.
                srcDiscoveryData.setSecureBeaconState(SecureBeaconState.DECRYPTED);
                resolveCount++;
            } catch (Exception ex) {
                BlkiLog.error("resolveSecureBeacons: secure beacon data error (" + secureBeacon
                        .getSecureBeaconResult() + "): " + ex.getMessage());
            }
        }

        return resolveCount;
    }

    /**
     * synchronized serializes cache reads and writes across parallel tasks. The result lists
     * cached answers first, in map iteration order, followed by fresh backend answers; cached
     * misses contribute nothing and are not requested again.
     */
    private synchronized List<SecureBeacon> resolveSecureBeaconsByBackend(List<String> secureBeaconsList) throws
            Exception {
        // Expired entries are dropped before lookup, so an answer older than the timeout is never
        // reused.
        updateSecureBeaconCache();

        List<String> requestSecureBeaconList = new ArrayList<>(secureBeaconsList);
        List<SecureBeacon> resultSecureBeaconList = new ArrayList<>();

        for (Map.Entry<String, Map.Entry<Long, SecureBeacon>> entry : mSecureBeaconCache
                .entrySet()) {
            if (requestSecureBeaconList.contains(entry.getKey())) {
                SecureBeacon secureBeacon = entry.getValue().getValue();
                if (secureBeacon != null) {
                    BlkiLog.verbose("resolveSecureBeaconsByBackend: valid cached element: "
                            + entry.getKey());
                    resultSecureBeaconList.add(secureBeacon);
                } else {
                    BlkiLog.verbose("resolveSecureBeaconsByBackend: nodata cached element: "
                            + entry.getKey());
                }
                // Once removed, a key is not sent to the backend, even when the cached answer is
                // null; what remains are keys the cache could not answer at all.
                requestSecureBeaconList.remove(entry.getKey());
            }
        }

        if (!requestSecureBeaconList.isEmpty()) {
            BlkiLog.debug("resolveSecureBeaconsByBackend: request " + requestSecureBeaconList.size
                    () + " elements");

            try {
                // The cloud method is looked up by name through Util and receives all remaining
                // keys as one list.
                List<SecureBeacon> resolvedSecureBeacons = (List<SecureBeacon>) Util.invokeMethod
                        (mWelnovanCloud, "getSecureBeacons", requestSecureBeaconList, List.class);

                if (resolvedSecureBeacons != null) {
                    for (SecureBeacon secureBeacon : resolvedSecureBeacons) {
                        BlkiLog.debug("resolveSecureBeaconsByBackend: requested cached element: "
                                + secureBeacon.getSecureBeaconResult());
                        resultSecureBeaconList.add(secureBeacon);
                        // Each fresh answer is cached under its result key with the current time
                        // and removed from the pending keys.
                        mSecureBeaconCache.put(secureBeacon.getSecureBeaconResult(),
                                new AbstractMap.SimpleEntry<>(System.currentTimeMillis(),
                                        secureBeacon));
                        requestSecureBeaconList.remove(secureBeacon.getSecureBeaconResult());
                    }

                    // Keys the backend returned nothing for are cached as null until they expire.
                    // If the backend returns null instead of a list, nothing is cached, and those
                    // keys are requested again next time.
                    for (String ibeaconString : requestSecureBeaconList) {
                        if (!mSecureBeaconCache.containsKey(ibeaconString)) {
                            mSecureBeaconCache.put(ibeaconString,
                                    new AbstractMap.SimpleEntry<>(System.currentTimeMillis(),
                                            (SecureBeacon) null));
                        }
                    }
                }
            } catch (Exception ex) {
                BlkiLog.error("resolveSecureBeaconsByBackend: getSecureBeacons.error: " + ex
                        .getMessage());
                // Rethrowing lets the task report onError instead of a partial success, and the
                // answers collected so far are discarded.
                throw ex;
            }
        }

        return resultSecureBeaconList;
    }

    /**
     * Keeps an entry only if its age is below the timeout and it falls in the same hour bucket as
     * now. A bucket is (time − 2·HOUR_MILLIS) / HOUR_MILLIS, so the cache also empties whenever
     * that bucket changes.
     */
    private void updateSecureBeaconCache() {
        try {
            if (mDecryptSecureBeaconCacheTimeout > 0) {
                Map<String, Map.Entry<Long, SecureBeacon>> validSecureBeaconCache = new
                        HashMap<>();
                long timeNow = System.currentTimeMillis();
                long offset = 2 * Util.HOUR_MILLIS;
                // Example in units of HOUR_MILLIS: an entry stored at 2.9 has bucket 0, and at
                // time 3.1 the current bucket is 1, so the entry is dropped although its age of
                // 0.2 may be under the timeout.
                long hour = (System.currentTimeMillis() - offset) / Util.HOUR_MILLIS;
                for (Map.Entry<String, Map.Entry<Long, SecureBeacon>> entry : mSecureBeaconCache
                        .entrySet()) {
                    long entryTime = entry.getValue().getKey();
                    if (((entryTime - offset) / Util.HOUR_MILLIS) == hour && timeNow - entryTime <
                            mDecryptSecureBeaconCacheTimeout) {
                        validSecureBeaconCache.put(entry.getKey(), entry.getValue());
                        BlkiLog.verbose("updateSecureBeaconCache: cache " + entry.getKey());
                    }
                }
                // A new map replaces the old one, so nothing is removed from the map being
                // iterated.
                mSecureBeaconCache = validSecureBeaconCache;
            } else {
                BlkiLog.debug("updateSecureBeaconCache: OFF => clear cache");
                mSecureBeaconCache.clear();
            }
        } catch (Exception ex) {
            // On any failure the cache is left as it was and the error is only logged.
            BlkiLog.error("updateSecureBeaconCache.error: " + ex.getMessage());
        }
    }

    int getDecryptSecureBeaconCacheTimeout() {
        return mDecryptSecureBeaconCacheTimeout;
    }

    /**
     * The value is not validated; zero or a negative value switches caching off at the next
     * backend resolve.
     */
    void setDecryptSecureBeaconCacheTimeout(int decryptSecureBeaconCacheTimeout) {
        mDecryptSecureBeaconCacheTimeout = decryptSecureBeaconCacheTimeout;
    }

}
