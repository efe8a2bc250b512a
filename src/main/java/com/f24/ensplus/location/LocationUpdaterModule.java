/*
 * Exposes native location features to JavaScript as the "LocationUpdater" module. Calls are
 * forwarded to a RangingManager, which reports back through the RangingListener callbacks; those
 * callbacks emit the results as device events. Beacon and Wi-Fi ranging each arm a main-thread
 * timeout that emits an empty result and stops ranging if nothing arrives in time, and a real
 * result cancels that timeout. Monitoring and GPS tracking store a notification title in shared
 * preferences before starting. A one-shot location request resolves or rejects a promise.
 */
package com.f24.ensplus.location;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.common.UnverifiedApiKeyException;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import app.location.monitor.LocationEvent;
import app.location.monitor.LocationHelper;
import app.location.monitor.RangingListener;
import app.location.monitor.RangingManager;

import app.network.WifiScanEntry;
import app.network.WifiScanUtils;

import beacons.BeaconDiscovery;
import beacons.BeaconDiscoveryMapper;

import app.location.GpsFix;
import app.location.LocationCallback;

import platform.ValviRoPreferences;

public class LocationUpdaterModule extends ReactContextBaseJavaModule implements RangingListener {
    /**
     * Receives every start and stop request. It is built with this module as its listener, so
     * ranging results come back to didRangeBeacons and didRangeWifis.
     */
    private RangingManager locationUpdaterFacade;
    private ReactApplicationContext reactApplicationContext;

    private static final String TAG = LocationUpdaterModule.class.getSimpleName();

    /**
     * Bound to the main looper, so the timeout runnables run on the main thread whichever thread
     * posts them.
     */
    private Handler handler;
    /**
     * Most recently posted beacon timeout. It is null until the first startBeaconRanging and is
     * kept so that a later start or a result can remove it.
     */
    private Runnable beaconRangingCancelTask;
    private Runnable wifiRangingCancelTask;

    /**
     * Only latitude and longitude go to JS; any other GpsFix fields are dropped.
     */
    private WritableMap gpsLocationToWritableMap(GpsFix ob) {
        WritableMap location = Arguments.createMap();
        location.putDouble("latitude", ob.getLatitude());
        location.putDouble("longitude", ob.getLongitude());
        return location;
    }

    public LocationUpdaterModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactApplicationContext = reactContext;
        this.locationUpdaterFacade = new RangingManager(reactContext, this);
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * An empty title removes the key instead of storing an empty string. commit writes
     * synchronously, before the start call that follows. A null title throws here, because isEmpty
     * is called on it.
     */
    private void saveNotificationTitle(String notificationTitle) {
        SharedPreferences.Editor prefs = ValviRoPreferences.getPreferencesEditor(this.getReactApplicationContext());
        if (!notificationTitle.isEmpty()) {
            prefs.putString("notification_title", notificationTitle);
        } else {
            prefs.remove("notification_title");
        }
        prefs.commit();
    }

    /**
     * Runs only when no beacon result arrived in time. JS receives the same BeaconsDidRange event
     * as a real result, but with an empty array, so listeners need no separate timeout path.
     */
    private Runnable createBeaconRangingCancelTask() {
        return new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "Cancelling BLE ranging, timeout reached.");

                reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(LocationEvent.BeaconsDidRange.name(), Arguments.createArray());

                stopBeaconRanging();
            }
        };
    }

    /**
     * Wi-Fi counterpart of the beacon timeout: it emits an empty WifisDidRange array and then
     * stops Wi-Fi ranging.
     */
    private Runnable createWifiRangingCancelTask() {
        return new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "Cancelling Wi-Fi ranging, timeout reached.");

                reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(LocationEvent.WifisDidRange.name(), Arguments.createArray());

                stopWifiRanging();
            }
        };
    }

    @Override
    public String getName() {
        return "LocationUpdater";
    }

    @ReactMethod
    public void startBeaconRanging(final ReadableArray beaconUuids, final int timeoutSeconds) {
        // Copies the JS array of UUIDs, in order, into a plain String array for the manager.
        final String[] formattedBeaconUuids = new String[beaconUuids.size()];
        for (int i = 0; i < beaconUuids.size(); i++) {
            formattedBeaconUuids[i] = beaconUuids.getString(i);
        }
        locationUpdaterFacade.startBeaconRanging(formattedBeaconUuids);

        // Only the latest task is kept in the field, so a pending older timer is removed first;
        // left posted, it would end the new ranging early with an empty result.
        handler.removeCallbacks(beaconRangingCancelTask);
        beaconRangingCancelTask = createBeaconRangingCancelTask();
        // The timeout is given in seconds. Multiplying by 1000L does the arithmetic in long, so 30
        // becomes 30000 ms with no int overflow for large values. A zero or negative timeout makes
        // the timer run at the next main-loop turn.
        handler.postDelayed(beaconRangingCancelTask, timeoutSeconds * 1000L);
    }

    @ReactMethod
    public void stopBeaconRanging() {
        locationUpdaterFacade.stopBeaconRanging();
    }

    @ReactMethod
    public void startWifiRanging(final int timeoutSeconds) {
        locationUpdaterFacade.startWifiRanging();

        // Replaces any pending timer, as for beacons. On the first call the field is null, and
        // removeCallbacks with null removes nothing.
        handler.removeCallbacks(wifiRangingCancelTask);
        wifiRangingCancelTask = createWifiRangingCancelTask();
        handler.postDelayed(wifiRangingCancelTask, timeoutSeconds * 1000L);
    }

    @ReactMethod
    public void stopWifiRanging() {
        locationUpdaterFacade.stopWifiRanging();
    }

    @ReactMethod
    public void startWifiMonitoring() {
        locationUpdaterFacade.startWifiMonitoring();
    }

    @ReactMethod
    public void stopWifiMonitoring() {
        locationUpdaterFacade.stopWifiMonitoring();
    }

    @ReactMethod
    public void setBeaconMonitoringInterval(final int scanIntervalSeconds) {
        // A negative interval is ignored without any signal to JS, while zero is passed through.
        if (scanIntervalSeconds < 0) {
            return;
        }

        this.locationUpdaterFacade.setScanInterval(scanIntervalSeconds);
    }

    @ReactMethod
    public void startMonitoring(final ReadableArray beaconIds, String notificationTitle) {
        // The title is written to preferences before monitoring is started.
        saveNotificationTitle(notificationTitle);

        final String[] formattedBeaconIds = new String[beaconIds.size()];
        for (int i = 0; i < beaconIds.size(); i++) {
            formattedBeaconIds[i] = beaconIds.getString(i);
        }
        this.locationUpdaterFacade.startBeaconMonitoring(formattedBeaconIds);
    }

    @ReactMethod
    public void stopMonitoring() {
        this.locationUpdaterFacade.disableMonitoring();
    }

    @ReactMethod
    public void startGpsTracking(String notificationTitle) {
        saveNotificationTitle(notificationTitle);
        this.locationUpdaterFacade.startGpsTracking();
    }

    @ReactMethod
    public void stopGpsTracking() {
        this.locationUpdaterFacade.stopGpsTracking();
    }

    @ReactMethod
    public void getCurrentLocation(final Promise promise) {
        // The promise settles only through this callback: it resolves with a map holding latitude
        // and longitude, or rejects with a message and a LocationException.
        this.locationUpdaterFacade.requestLocation(new LocationCallback() {
            @Override
            public void onLocation(GpsFix ob) {
                promise.resolve(gpsLocationToWritableMap(ob));
            }

            @Override
            public void onFailure() {
                promise.reject("Could not get current location", new LocationException());
            }
        });
    }

    @ReactMethod
    public void restartWelnovanInit() {
        // Re-initialises the SDK controller. If that reports no internet connection, a standalone
        // client is created instead. Any other exception is dropped, so JS receives no success or
        // failure signal.
        try {
            WelnovanController.init(this.getReactApplicationContext().getApplicationContext());
        } catch (UnverifiedApiKeyException.NoInternetConnectionException e) {
            LocationHelper.createWelnovanClient(this.getReactApplicationContext().getApplicationContext());
        } catch (Exception ignored) { }
    }

    @Override
    public void didRangeBeacons(BeaconDiscovery[] beaconDiscoveries) {
        // Cancels the pending timeout so it cannot emit a second, empty BeaconsDidRange event. The
        // null check covers a result that arrives before any ranging was started from JS.
        if (beaconRangingCancelTask != null) {
            handler.removeCallbacks(beaconRangingCancelTask);
        }

        WritableArray beacons = Arguments.createArray();
        // Each discovery becomes one map, in order. An empty input emits an empty array, the same
        // as a timeout.
        for (BeaconDiscovery beaconDiscovery : beaconDiscoveries) {
            beacons.pushMap(BeaconDiscoveryMapper.toWritableMap(beaconDiscovery));
        }

        this.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(LocationEvent.BeaconsDidRange.name(), beacons);
    }

    @Override
    public void didRangeWifis(WifiScanEntry[] wifiScanEntries) {
        if (wifiRangingCancelTask != null) {
            handler.removeCallbacks(wifiRangingCancelTask);
        }

        // WifiScanUtils does the conversion, and the array is sent as a WifisDidRange event.
        WritableArray wifis = WifiScanUtils.toWritableArray(wifiScanEntries);

        this.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(LocationEvent.WifisDidRange.name(), wifis);
    }
}
