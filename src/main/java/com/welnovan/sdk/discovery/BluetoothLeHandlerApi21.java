/*
 * Wraps the Android 5.0 BLE scanner behind IBluetoothLeHandler. startScan builds scan settings and
 * filters from DiscoverySettings, then lazily gets the adapter's BluetoothLeScanner and a single
 * ScanCallback and starts the scan. stopScan fetches the same cached scanner and callback, because
 * the platform matches a stop request to the callback object that started the scan. The callback
 * turns scan results and scan failures into BluetoothLeDeviceCallback calls.
 */
package com.welnovan.sdk.discovery;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import com.welnovan.sdk.logging.BlkiLog;

import java.util.List;

/**
 * Implementation of the {@link IBluetoothLeHandler}
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class BluetoothLeHandlerApi21 implements IBluetoothLeHandler {
    private final Context context;
    private final DiscoverySettings discoverySettings;
    private final BluetoothLeDeviceCallback callback;
    /**
     * Set to true once a start or stop has obtained both scanner and callback. If a getter later
     * finds its cache empty while this is true, it logs an error but still builds a new object.
     */
    private boolean mInitialized;
    private BluetoothLeScanner mBluetoothLeScanner;
    private ScanCallback mLeScanCallback;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Default constructor
     *
     * @param context the context to use
     * @param discoverySettings the settings used for scanning
     * @param callback the listener used for reporting results
     */
    BluetoothLeHandlerApi21(
            Context context,
            DiscoverySettings discoverySettings,
            BluetoothLeDeviceCallback callback) {
        BlkiLog.info("created BluetoothLeHandlerApi21");
        this.context = context;
        this.callback = callback;
        this.discoverySettings = discoverySettings;
    }

    /**
     * @return the bluetooth scanner or null
     */
    private BluetoothLeScanner getBluetoothLeScanner() {
        // Built once and cached. Any exception while looking up the service, adapter or scanner is
        // logged and swallowed, so callers only ever see null.
        if (mBluetoothLeScanner == null) {
            if (mInitialized)
                BlkiLog.error("getBluetoothLeScanner.error: multible initialized");
            try {
                if (mBluetoothAdapter == null) {
                    // The adapter is cached on its own, so when it was found but its scanner came
                    // back null, the next call retries only the scanner lookup.
                    mBluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                    BlkiLog.debug("getBluetoothLeScanner: load adapter");
                }
                if (mBluetoothAdapter != null) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    BlkiLog.debug("getBluetoothLeScanner: load leScanner");
                }
            } catch (Exception e) {
                BlkiLog.error("getBluetoothLeScanner.error: " + e.getMessage());
            }
        }
        // A null result here makes startScan and stopScan return false.
        if (mBluetoothLeScanner == null)
            BlkiLog.error("getBluetoothLeScanner: null");
        return mBluetoothLeScanner;
    }

    /**
     * @return the scan callback to use
     */
    private ScanCallback getScanCallback() {
        // The same instance must be returned every time so that stopScan can cancel the scan that
        // startScan began.
        if (mLeScanCallback != null)
            return mLeScanCallback;
        if (mInitialized)
            BlkiLog.error("getScanCallback.error: multible initialized");

        mLeScanCallback = new ScanCallback() {
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                // Batch results are only logged and are not passed on to callback.
                BlkiLog.error("Batch Scan Results: " + results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                // An already-running scan returns here without notifying callback. The other
                // listed codes, and any unlisted code, fall through to callback.onScanFailed.
                switch (errorCode) {
                    case SCAN_FAILED_ALREADY_STARTED:
                        BlkiLog.error("Scan Failed: Already Started");
                        // an already running scan is not reported as failure
                        return;
                    case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                        BlkiLog.error("Scan Failed: Application Registration Failed");
                        break;
                    case SCAN_FAILED_FEATURE_UNSUPPORTED:
                        BlkiLog.error("Scan Failed: Feature Unsupported");
                        break;
                    case SCAN_FAILED_INTERNAL_ERROR:
                        BlkiLog.error("Scan Failed: Internal Error");
                        break;
                }
                if (callback == null)
                    BlkiLog.error("onScanFailed: callback is null");
                else
                    callback.onScanFailed(context);
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                //callbackType – Determines how this callback was triggered. Could be one of
                //    {@link ScanSettings#CALLBACK_TYPE_ALL_MATCHES},
                //    {@link ScanSettings#CALLBACK_TYPE_FIRST_MATCH} or
                //    {@link ScanSettings#CALLBACK_TYPE_MATCH_LOST}
                switch (callbackType) {
                    case ScanSettings.CALLBACK_TYPE_ALL_MATCHES:
                        BlkiLog.verbose("onScanResult: CallbackType: All Matches");
                        break;
                    case ScanSettings.CALLBACK_TYPE_FIRST_MATCH:
                        BlkiLog.error("onScanResult: CallbackType: First Match");
                        break;
                    case ScanSettings.CALLBACK_TYPE_MATCH_LOST:
                        BlkiLog.error("onScanResult: CallbackType: Match Lost");
                        break;
                }
                if (callback == null)
                    BlkiLog.error("onScanResult: callback is null");
                else {
                    // Device and scan record must both be present, because the raw advertisement
                    // bytes are read from the record.
                    if (result == null || result.getDevice() == null || result.getScanRecord() == null)
                        BlkiLog.warn("onScanResult: result is invalid");
                    else {
                        BlkiLog.verbose("onScanResult: CallbackType: First Match");
                        callback.onDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                    }
                }
            }
        };
        return mLeScanCallback;
    }

    /**
     * Start scanning. It may fail
     *
     * @return true when the scanner is started, otherwise false
     */
    @Override
    public boolean startScan() {
        BlkiLog.debug("startScan");

        // Only the scan mode is taken from the settings; every other option keeps the builder
        // defaults.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(discoverySettings.getScanMode()).build();
        List<ScanFilter> filters = discoverySettings.getScanFilters();
        // An empty filter list is replaced by one filter with no criteria, which matches every
        // advertisement.
        if (filters.isEmpty())
            filters.add(new ScanFilter.Builder().build());

        BluetoothLeScanner leScanner = getBluetoothLeScanner();
        ScanCallback leScanCallback = getScanCallback();
        if (leScanner != null && leScanCallback != null) {
            // The flag is set before startScan, so later cache rebuilds are logged as errors.
            mInitialized = true;
            // Failures are reported later through onScanFailed, so true means only that the
            // request was issued.
            leScanner.startScan(filters, settings, leScanCallback);
            BlkiLog.debug("startScan done.");
            return true;
        }

        BlkiLog.error("startScan failed.");
        return false;
    }

    /**
     * Stop scanning. It may fail
     *
     * @return true when the scanner is stopped, otherwise false
     */
    @Override
    public boolean stopScan() {
        BlkiLog.debug("stopScan");
        // With Bluetooth off, this returns false at once and leaves the cached scanner and
        // callback untouched.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            BlkiLog.error("Stop scan not possible.");
            return false;
        }
        boolean result = false;
        try {
            BluetoothLeScanner leScanner = getBluetoothLeScanner();
            ScanCallback leScanCallback = getScanCallback();
            if (leScanner != null && leScanCallback != null) {
                mInitialized = true;
                leScanner.stopScan(leScanCallback);
                BlkiLog.debug("Stop scan done.");
                result = true;
            } else {
                BlkiLog.debug("Stop scan not done. leScanner or callback is null");
            }
        } catch (IllegalStateException e) {
            BlkiLog.error("Stop scan failed. (reason=" + e.getMessage() + ")");
        }
        return result;
    }
}
