/*
 * Runs a Bluetooth LE scan job on a private handler thread, gathers advertisement frames into a
 * shared map and broadcasts them in batches. startScanJob posts StartScanDelayed, which starts the
 * scan through the lazily created LE handler and schedules handleScanCycle after the scan
 * duration. Each cycle either reposts itself or stops the job, and it launches
 * HandleDeviceListTask to copy and clear the map and broadcast the copy. Each found frame goes to
 * HandleOnDeviceFoundTask, which runs handleDevice in the background to filter the frame and merge
 * it into the map. The two running flags and the map lock keep merging and copying apart, and
 * every broadcast action is prefixed with the application id.
 */
package com.welnovan.sdk.discovery;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.welnovan.sdk.common.FeatureValidator;
import com.welnovan.sdk.logging.BlkiLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Package-private worker driven by the discovery manager through startScanJob, stopScanJob and
 * onDestroy.
 */
class DeviceDiscoveryWorker {

    /**
     * Created in the constructor and handed to the LE handler. Each frame goes to its own
     * background task, and a scan failure ends the job with BLESCAN_FAILED.
     */
    private final BluetoothLeDeviceCallback mLeScanCallback;
    /**
     * Replaced only by a start that is accepted. sendFinished calls it on a normal stop and also
     * on a failed start.
     */
    private OnJobFinishedInterface onJobFinishedInterface;

    /**
     * Built on first use with the context of that call, and reused afterwards whatever context
     * later calls pass.
     */
    private IBluetoothLeHandler bluetoothLeHandler;

    /**
     * Bound to handlerThread's looper, so the delayed start and every scan cycle run one after
     * another on that thread.
     */
    private final Handler handler;
    private final HandlerThread handlerThread;

    /**
     * Set while handleDevice merges a frame. The list task waits on it before copying.
     */
    private boolean isHandleDeviceRunning = false;
    /**
     * Set while the list task copies and clears the map. handleDevice waits on it before merging.
     */
    private boolean isHandleDeviceListRunning = false;
    /**
     * True from the launch of a list task until its onPostExecute or onCancelled, which allows at
     * most one list task at a time.
     */
    private boolean isHandleDeviceListStarted = false;

    /**
     * True from an accepted startScanJob until a stop or a failed start. It rejects a second start
     * and keeps stopScanJob from sending a second finished event.
     */
    private boolean isScanning        = false;
    private boolean isDestroyed       = false;
    private       boolean continuous;
    /**
     * 6000 ms. In continuous mode a job older than this is stopped at the next cycle instead of
     * continuing.
     */
    private final long SCANJOB_DURATION_MIN = 1000 * 6;
    private       long scanJobStartTime     = 0;

    private final DiscoverySettings discoverySettings;
    private final DiscoveryDataParser discoveryDataParser;

    /**
     * Keyed by MAC address, or by a running index when every frame is listed. Cleared by the list
     * task after each copy.
     */
    private final ConcurrentHashMap<String, DiscoveryData> foundDeviceElementList;

    DeviceDiscoveryWorker(DiscoverySettings discoverySettings) {
        mLeScanCallback = new BluetoothLeDeviceCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // execute() uses AsyncTask's serial executor, so frames are handled one at a time
                // in arrival order.
                new HandleOnDeviceFoundTask(device, rssi, scanRecord, DeviceDiscoveryWorker.this).execute();
            }

            @Override
            public void onScanFailed(Context context) {
                BlkiLog.error("onScanFailed: stop scan with error=BLESCAN_FAILED");
                stopScanJob(context, WelnovanDiscoveryError.BLESCAN_FAILED);
            }
        };

        BlkiLog.debug("DeviceDiscoveryWorker");
        this.discoverySettings  = discoverySettings;
        this.discoveryDataParser = new DiscoveryDataParser();
        this.handlerThread      = new HandlerThread("DeviceDiscoveryWorker");

        if (!handlerThread.isAlive()) {
            handlerThread.start();
        }

        // getLooper blocks until the thread started above has prepared its looper.
        this.handler = new Handler(handlerThread.getLooper());
        this.foundDeviceElementList = new ConcurrentHashMap<>();
    }

    private IBluetoothLeHandler getBluetoothLeHandler(Context context) {
        if (bluetoothLeHandler == null) {
            bluetoothLeHandler = new BluetoothLeHandlerApi21(context, discoverySettings, mLeScanCallback);
        }
        return bluetoothLeHandler;
    }

    @SuppressLint("MissingPermission")
    private void handleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (!bluetoothAdapter.isEnabled()) {
                BlkiLog.warn("handleDevice: bluetoothAdapter is disabled");
                return;
            }

            if (isDestroyed) {
                BlkiLog.verbose("handleDevice: worker is destroyed");
                return;
            }

            String macAddress = device.getAddress();
            String deviceName = device.getName();
            BlkiLog.verbose("Device found: " + macAddress + " Devicename: " + deviceName + " : " + rssi +
                    ", Time: " + new Date(System.currentTimeMillis()).toString());

            // Example: with a threshold of -80, a frame at -85 is dropped because -80 > -85, while
            // a frame at -70 passes.
            if (discoverySettings.getRssiThreshold() > rssi) {
                BlkiLog.debug("Device is out of rssi range!");
                return;
            }

            if (macAddress == null || macAddress.isEmpty()) {
                BlkiLog.debug("Device has no valid address");
                return;
            }

            // A null name becomes an empty string, so the id check never receives null.
            if (deviceName == null) {
                deviceName = "";
            }
            if (!Util.isValidWelnovanId(deviceName) && !discoverySettings.isScanNonBlukiis()) {
                BlkiLog.verbose("no scan for non blukiis");
                return;
            }

            // Busy-wait so a frame is not merged while HandleDeviceListTask is copying and
            // clearing the map. The two boolean flags are not atomic; the lock on the map below
            // is what excludes the overlap.
            while (isHandleDeviceListRunning) {
                BlkiLog.verbose("wait for handleScanCycle");
                Thread.sleep(100);
            }
            // Set after the wait, so a list task that starts now waits for this merge to finish
            // before it copies.
            isHandleDeviceRunning = true;

            synchronized (foundDeviceElementList) {
                String mapKey = macAddress;
                DiscoveryData discoveryData = null;
                // Example: with three entries in the map, the next frame is stored under "3". No
                // earlier data goes to the parser, so each frame is parsed on its own, and keys
                // start again at "0" after each clear.
                if (discoverySettings.isEveryFrameListed()) {
                    // every frame gets its own entry, keyed by its position in the list
                    mapKey = "" + foundDeviceElementList.size();
                } else if (foundDeviceElementList.containsKey(macAddress)) {
                    // The stored entry for the same MAC goes to the parser, which uses it to build
                    // the updated data.
                    discoveryData = foundDeviceElementList.get(macAddress);
                }

                DiscoveryData newDiscoveryData = discoveryDataParser.parseData(device, rssi, scanRecord, discoveryData, discoverySettings);
                // The parser may return null. In that case nothing is stored or sent to the data
                // logger.
                if (newDiscoveryData != null) {
                    foundDeviceElementList.put(mapKey, newDiscoveryData);
                    BlkiLog.verbose("add/update device data: " + newDiscoveryData.getDeviceName() + ", " + newDiscoveryData.getMacAddress());
                    sendToDataLogger(newDiscoveryData.getWelnovanId(), newDiscoveryData.getMacAddress(), scanRecord, rssi);
                }
            }
        } catch (Exception e) {
            BlkiLog.error("Exception @ LeScanCallBack: " + e.toString());
        } finally {
            // Runs on every exit path, including the early returns and the exceptions above.
            isHandleDeviceRunning = false;
        }
    }

    /**
     * The runnable fires on the handler thread once a scan period is over. Example: in continuous
     * mode on API 26, a job started 4000 ms ago continues because 4000 <= 6000. At 7000 ms it
     * stops, and the stop reports finished and calls onJobFinished. On API 23 and below, and in
     * non-continuous mode, every cycle stops the job.
     */
    private Runnable handleScanCycle(final Context context) {
        BlkiLog.debug("handleScanCycle");
        return new Runnable() {
            public void run() {
                try {
                    BlkiLog.debug("handleScanCycle.run");
                    boolean startNewCycle = continuous;

                    if (startNewCycle) {
                        long scanJobDuration = System.currentTimeMillis() - scanJobStartTime;

                        // on api 23 and below, or once the minimum job duration is exceeded, stop the scan for a restart
                        startNewCycle = Build.VERSION.SDK_INT > 23 && scanJobDuration <= SCANJOB_DURATION_MIN;
                    }

                    if (startNewCycle) {
                        BlkiLog.debug("handleScanCycle: continue scan!");
                        // The repost uses the plain scan duration, without the extra 100 ms added
                        // to the first cycle.
                        handler.postDelayed(handleScanCycle(context), discoverySettings.getScanDuration());
                    } else {
                        BlkiLog.debug("handleScanCycle: exit scan for restart");
                        // Stopping also removes every pending handler callback, so no later cycle
                        // runs.
                        stopScanJob(context);
                    }

                    // Launched after either branch, so the frames of the last cycle are still
                    // broadcast when the job stops. If an earlier list task is still running, the
                    // frames stay in the map for its successor.
                    if (!isHandleDeviceListStarted) {
                        isHandleDeviceListStarted = true;
                        BlkiLog.debug("handleScanCycle: start new HandlerDeviceListTask");
                        // The task runs on the thread pool rather than the serial executor used by
                        // frame tasks, so it does not queue behind pending frames.
                        new HandleDeviceListTask(context, DeviceDiscoveryWorker.this)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        BlkiLog.warn("handleScanCycle: dont start new HandleDeviceListTask");
                    }

                } catch (Exception e) {
                    BlkiLog.error("handleScanCycle.error: " + e.getMessage());
                }
            }
        };
    }

    void onDestroy() {
        BlkiLog.debug("onDestroy");
        // Set first, so a frame merge or a delayed start that runs after this call sees the worker
        // as destroyed.
        isDestroyed = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (handlerThread.isAlive()) {
            // Ends the looper, so runnables posted after this point never run.
            handlerThread.quit();
        }
    }

    /**
     * Accepted only while no job is active; otherwise the call only logs a warning. A positive
     * delay first broadcasts BLESCAN_PAUSED. Pending runnables from an earlier job are removed
     * before the delayed start is posted.
     */
    void startScanJob(Context context, int delayMillis, boolean scanContinuously, OnJobFinishedInterface onJobFinishedInterface) {
        BlkiLog.debug("startScanJob: delay=" + delayMillis + ", continuous=" + scanContinuously);
        if (!isScanning) {
            this.onJobFinishedInterface = onJobFinishedInterface;
            scanJobStartTime = System.currentTimeMillis();
            continuous = scanContinuously;
            if (delayMillis > 0) {
                sendInfo(context, WelnovanDiscoveryInfo.BLESCAN_PAUSED);
            }
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(startScanDelayed(context), delayMillis);
            // Set before the delayed start runs, so a second start during the delay is rejected.
            // StartScanDelayed later replaces it with the real outcome.
            isScanning = true;
            BlkiLog.debug("startScanJob: started with delay=" + delayMillis);
        } else {
            BlkiLog.warn("startScanJob: start not allowed!");
        }
    }

    void stopScanJob(Context context) {
        // A stop requested by the caller reports NONE unless stopping the radio scan fails.
        stopScanJob(context, WelnovanDiscoveryError.NONE);
    }

    /**
     * Acts only while a job is active and clears the flag first, so repeated stops send a single
     * finished event. A given error is kept. NONE becomes STOPBLE_FAILED when the LE handler does
     * not confirm the stop, while BLESCAN_FAILED stays BLESCAN_FAILED either way.
     */
    private void stopScanJob(Context context, WelnovanDiscoveryError bleDiscoveryError) {
        BlkiLog.debug("stopScanJob: error=" + bleDiscoveryError.toString());
        if (isScanning) {
            isScanning = false;
            boolean success = stopScanLeDevice(context);
            if (!success && bleDiscoveryError.equals(WelnovanDiscoveryError.NONE)) {
                bleDiscoveryError = WelnovanDiscoveryError.STOPBLE_FAILED;
            }
            handler.removeCallbacksAndMessages(null);
            sendFinished(context, bleDiscoveryError);
            BlkiLog.debug("stopScanJob=>stopped");
        } else {
            BlkiLog.debug("stopScanJob: nothing changed=>already stopped");
        }
    }

    private void sendFinished(Context context, WelnovanDiscoveryError finished) {
        BlkiLog.debug("sendFinished: error=" + finished);
        if (onJobFinishedInterface != null) {
            // The in-process callback runs before the finished broadcast is sent.
            onJobFinishedInterface.onJobFinished();
        }

        Intent intent = new Intent(Util.getApplicationId(context) + DeviceDiscoveryManager.ACTION_FINISHED);
        intent.putExtra(DeviceDiscoveryManager.EXTRA_DATA, finished.toString());
        context.sendBroadcast(intent);
    }

    private void sendInfo(Context context, WelnovanDiscoveryInfo welnovanDiscoveryInfo) {
        BlkiLog.debug("sendInfo: info=" + welnovanDiscoveryInfo);
        Intent intent = new Intent(Util.getApplicationId(context) + DeviceDiscoveryManager.ACTION_INFO);
        intent.putExtra(DeviceDiscoveryManager.EXTRA_DATA, welnovanDiscoveryInfo.toString());
        context.sendBroadcast(intent);
    }

    private void sendResults(Context context, ArrayList<DiscoveryData> data) {
        BlkiLog.debug("sendResults: count=" + data.size());
        Intent intent = new Intent(Util.getApplicationId(context) + DeviceDiscoveryManager.ACTION_DISCOVERYRESULT);
        // An ArrayList goes in through the Serializable overload of putExtra, so the broadcast can
        // carry the list only if every DiscoveryData can be serialized.
        intent.putExtra(DeviceDiscoveryManager.EXTRA_DATA, data);
        context.sendBroadcast(intent);
    }

    private void sendToDataLogger(String welnovanId, String macAddress, byte[] scanResult, int rssi) {
        // The logger class is loaded by name at run time. If it is absent or the call fails, the
        // exception is only logged and the scan carries on.
        try {
            // The arguments must match paramTypes in order. copyOfRange pads with zeros when the
            // record is shorter than 31 bytes, and a null id is sent as an empty string.
            Object[] params = new Object[]{"SCAN", welnovanId == null ? "" : welnovanId, macAddress, null, Util.dataToHexString(Arrays.copyOfRange(scanResult, 0, 31)), rssi};
            Class[] paramTypes = new Class[]{String.class, String.class, String.class, String.class, String.class, int.class};
            Class<?> loggerClazz = Class.forName("com.welnovan.sdk.datalog.WelnovanLogger");
            Object loggerObj = Util.invokeMethod(loggerClazz, "getInstance");
            Util.invokeMethod(loggerObj, "log", params, paramTypes);
        } catch (Exception e) {
            BlkiLog.error("sendToDataLogger.error: " + e.getMessage());
        }
    }

    private Runnable startScanDelayed(final Context context) {
        return new StartScanDelayed(context);
    }

    private class StartScanDelayed implements Runnable {

        /**
         * Holds a strong reference to the context until the runnable has run or been removed.
         */
        private Context rContext;

        StartScanDelayed(Context context) {
            this.rContext = context;
        }

        @Override
        public void run() {
            WelnovanDiscoveryError error = startScanLeDevice(rContext);

            // On failure the flag is false before sendFinished runs, so a later stopScanJob sends
            // no second finished event.
            isScanning = error.equals(WelnovanDiscoveryError.NONE);

            if (isScanning) {
                int timeToEnd = discoverySettings.getScanDuration();
                BlkiLog.debug("startScanDelayed: run handleScanCycle after " + timeToEnd + " milliseconds");
                // If the worker was destroyed while starting, the radio scan is stopped and
                // neither a cycle nor a finished event follows.
                if (isDestroyed) {
                    BlkiLog.warn("startScanDelayed: worker has been destroyed");
                    stopScanLeDevice(rContext);
                    isScanning = false;

                } else {
                    // handle the scan cycle 100 ms after the scan duration has passed
                    handler.postDelayed(handleScanCycle(rContext), timeToEnd + 100);
                }
            } else {
                sendFinished(rContext, error);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private WelnovanDiscoveryError startScanLeDevice(Context context) {
        if (!new FeatureValidator(context).bluetoothIsEnabled()) {
            BlkiLog.error("startScanLeDevice: failed with error=BLUETOOTH_OFF");
            return WelnovanDiscoveryError.BLUETOOTH_OFF;
        }
        try {
            BlkiLog.debug("startScanLeDevice");

            if (!isDestroyed) {
                if (getBluetoothLeHandler(context).startScan()) {
                    sendInfo(context, WelnovanDiscoveryInfo.BLESCAN_STARTED);
                    BlkiLog.debug("startScanDelayed=>started");
                    return WelnovanDiscoveryError.NONE;
                }
            }
        } catch (Exception e) {
            BlkiLog.error("startScanLeDevice.error: " + e.getMessage());
        }

        BlkiLog.error("startScanLeDevice: failed with error=STARTBLE_FAILED");
        return WelnovanDiscoveryError.STARTBLE_FAILED;
    }

    /**
     * Returns true and broadcasts BLESCAN_STOPPED only when the LE handler confirms the stop. An
     * exception gives false.
     */
    private boolean stopScanLeDevice(Context context) {
        boolean result = false;
        try {
            BlkiLog.debug("stopScanLeDevice");
            boolean bleStopped = getBluetoothLeHandler(context).stopScan();

            if (bleStopped) {
                result = true;
                sendInfo(context, WelnovanDiscoveryInfo.BLESCAN_STOPPED);
            }
        } catch (Exception e) {
            BlkiLog.error("stopScanLeDevice failed: " + e.getMessage());
        }

        return result;
    }

    interface OnJobFinishedInterface {
        void onJobFinished();
    }

    /**
     * Weak references let the worker and context be collected while the task is pending. The map
     * is copied in doInBackground, and the copy is broadcast from onPostExecute on the main
     * thread.
     */
    private static class HandleDeviceListTask extends AsyncTask<String, Void, Integer> {

        private WeakReference<DeviceDiscoveryWorker> ref;
        private WeakReference<Context> context;
        /**
         * Filled in doInBackground and read in onPostExecute. An empty map leaves it empty, and an
         * empty result is still broadcast.
         */
        final ArrayList<DiscoveryData> deviceList = new ArrayList<>();

        HandleDeviceListTask(Context context, DeviceDiscoveryWorker deviceDiscoveryWorker) {
            ref          = new WeakReference<>(deviceDiscoveryWorker);
            this.context = new WeakReference<>(context);
        }

        @Override
        protected void onCancelled() {
            DeviceDiscoveryWorker deviceDiscoveryWorker = ref.get();
            if (deviceDiscoveryWorker == null) return;
            deviceDiscoveryWorker.isHandleDeviceListStarted = false;
        }

        @Override
        protected Integer doInBackground(String... params) {
            DeviceDiscoveryWorker deviceDiscoveryWorker = ref.get();
            if (deviceDiscoveryWorker == null) return null;

            try {
                if (!deviceDiscoveryWorker.foundDeviceElementList.isEmpty()) {

                    BlkiLog.debug("--- handleDeviceList: DeviceList BEGIN---");

                    // Waits for a frame merge in progress to finish. Cancelling the task ends the
                    // wait early.
                    while (deviceDiscoveryWorker.isHandleDeviceRunning) {
                        BlkiLog.debug("handleDeviceList: wait for handleDevice");
                        Thread.sleep(100);
                        if (isCancelled()) {
                            break;
                        }
                    }
                    deviceDiscoveryWorker.isHandleDeviceListRunning = true;

                    synchronized (deviceDiscoveryWorker.foundDeviceElementList) {
                        int index = 0;
                        for (Map.Entry<String, DiscoveryData> deviceElement : deviceDiscoveryWorker.foundDeviceElementList.entrySet()) {

                            // Copied, so the broadcast list holds its own objects and not the
                            // map's entries.
                            DiscoveryData dd = new DiscoveryData(deviceElement.getValue());

                            deviceList.add(dd);
                            BlkiLog.verbose("handleDeviceList.Device:" + dd.getDeviceName() + " -> " + (int) dd.getRssi() + " -> " + new Date(dd.getDeviceFoundDate()).toString());

                            index++;
                            // A cancel stops the copy partway, but the map is still cleared below,
                            // so entries not yet copied are lost.
                            if (isCancelled()) {
                                break;
                            }
                        }

                        BlkiLog.debug("--- handleDeviceList: DeviceList END; handledElements=" + index + " ---");

                        // Clearing starts the next cycle with an empty map. The map lock is held
                        // from copy to clear, so no frame is stored in between.
                        deviceDiscoveryWorker.foundDeviceElementList.clear();
                    }

                } else {
                    BlkiLog.warn("--- handleDeviceList: No Devices found ---");
                }
            } catch (Exception e) {
                BlkiLog.error("handleDeviceList.error: " + e.getMessage());
            } finally {
                // Cleared even when the copy throws, so handleDevice does not wait forever.
                deviceDiscoveryWorker.isHandleDeviceListRunning = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Sends nothing if either the worker or the context has been collected. The started
            // flag is cleared only after the results are sent.
            DeviceDiscoveryWorker deviceDiscoveryWorker = ref.get();
            if (deviceDiscoveryWorker == null) return;
            Context context = this.context.get();
            if (context == null) return;
            deviceDiscoveryWorker.sendResults(context, deviceList);
            deviceDiscoveryWorker.isHandleDeviceListStarted = false;
        }
    }

    /**
     * Carries one frame from the scan callback to handleDevice on a background thread. The frame
     * is dropped if the worker has been collected.
     */
    private static class HandleOnDeviceFoundTask extends AsyncTask<Void, Void, Void> {

        private BluetoothDevice device;
        int                               rssi;
        byte[]                            scanRecord;
        private WeakReference<DeviceDiscoveryWorker> ref;

        HandleOnDeviceFoundTask(BluetoothDevice device, int rssi,
                                byte[] scanRecord,
                                DeviceDiscoveryWorker bleDiscoveryWorker) {
            this.device     = device;
            this.rssi       = rssi;
            this.scanRecord = scanRecord;
            ref             = new WeakReference<>(bleDiscoveryWorker);
        }

        @Override
        public Void doInBackground(Void... params) {
            DeviceDiscoveryWorker bleDiscoveryWorker = ref.get();
            if (bleDiscoveryWorker == null) return null;
            bleDiscoveryWorker.handleDevice(device, rssi, scanRecord);
            return null;
        }
    }
}
