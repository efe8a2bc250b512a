/*
 * Starts and stops the beacon, wifi and GPS foreground services for one listener and serves
 * one-off location requests. Ranging results come back as local broadcasts: the start methods
 * register a receiver for each kind on first use, and the stop methods unregister it and clear the
 * field. GPS tracking is remembered in the "gps_tracking" preference, which requestLocation and
 * LocationHelper.restoreMonitoring read. Stopping GPS tracking or wifi monitoring calls
 * restoreMonitoring, so any saved beacon monitoring and GPS tracking restart.
 */
package app.location.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import beacons.BeaconDiscovery;

import com.f24.ensplus.location.beacon.BeaconRangingService;
import com.f24.ensplus.location.gps.GpsTrackingService;
import com.f24.ensplus.network.WifiMonitoringService;
import com.f24.ensplus.network.WifiRangingService;

import app.location.GpsFix;
import app.location.GpsTracker;
import app.location.GpsTrackerProvider;
import app.location.LocationCallback;

import java.io.Serializable;

import org.altbeacon.beacon.BeaconManager;

import scanservice.ScanServiceState;
import platform.ValviRoPreferences;
import util.ServiceLauncher;
import app.network.WifiScanEntry;

public class RangingManager {
	private static final String TAG = "d";
	/**
	 * May be null; results that arrive then are dropped.
	 */
	private RangingListener listener;
	/**
	 * Tracker used only for one-off location requests in requestLocation.
	 */
	private GpsTracker controller;
	private Context context;

	/**
	 * Null means no receiver is registered for that kind of result.
	 */
	private BroadcastReceiver beaconReceiver;
	private BroadcastReceiver wifiReceiver;

	public RangingManager(Context context, RangingListener listener) {
		beaconReceiver = null;
		wifiReceiver = null;

		this.listener = listener;
		this.context = context;

		controller = GpsTrackerProvider.create(context);
	}

	/**
	 * Both kinds of result use the same receiver body, and handleRangeResult dispatches on the
	 * broadcast action.
	 */
	private BroadcastReceiver createResultReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (listener != null) {
					handleRangeResult(intent);
				}
			}
		};
	}
	private void handleRangeResult(Intent intent) {
		String action = intent.getAction();
		// Only the two actions the receivers are registered for are handled; any other action does
		// nothing.
		switch (action) {
			case "wifi_ranging_completed": {
				// The wifi result is cast to WifiScanEntry[]; a missing extra is passed on as
				// null.
				Serializable ser = intent.getSerializableExtra("wifi_list_result");
				if (ser != null) {
					listener.didRangeWifis((WifiScanEntry[])ser);
				} else {
					listener.didRangeWifis(null);
				}
				break;
			}
			case "beacon_range_result_action": {
				// A missing beacon extra casts to null and reaches the listener as null.
				listener.didRangeBeacons((BeaconDiscovery[])intent.getSerializableExtra("beacon_region"));
				break;
			}
		}
	}
	private boolean isGpsTrackingEnabled() {
		return ValviRoPreferences.getPreferences(context).getBoolean("gps_tracking", false);
	}

	/**
	 * Waits 0 ms when tracking is enabled and 3000 ms otherwise, then asks once for the last
	 * location; both outcomes call the callback and then stopUpdates. The no-argument Handler
	 * binds to the calling thread's Looper, so this must be called on a thread that has one.
	 */
	public void requestLocation(final LocationCallback callback) {
		boolean enabled = isGpsTrackingEnabled();
		// the tracker is only started here when background tracking isn't running; then the request waits a moment
		if (!enabled) {
			controller.setTracking(false);
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				controller.getLastLocation(new LocationCallback() {
					@Override
					public void onFailure() {
						callback.onFailure();
						controller.stopUpdates();
					}
					@Override
					public void onLocation(GpsFix loc) {
						callback.onLocation(loc);
						controller.stopUpdates();
					}
				});
			}
		}, enabled ? 0 : 3000);
	}
	/**
	 * interval is in seconds; negatives are clamped to 0. Below 120 s each scan lasts 1100 ms,
	 * otherwise 10000 ms. E.g. 60 gives a 1100 ms scan and a 60000 ms wait, and 300 gives 10000 ms
	 * and 300000 ms; the long multiply keeps large intervals from overflowing int.
	 */
	public void setScanInterval(int interval) {
		BeaconManager manager = BeaconManager.getInstanceForApplication(context);
		if (interval < 0) {
			Log.w(TAG, "BLE monitoring interval cannot be smaller than 0, setting to 0...");
			interval = 0;
		}
		if (interval < 120) {
			manager.setBackgroundScanPeriod(1100);
		} else {
			manager.setBackgroundScanPeriod(10000);
		}
		manager.setBackgroundBetweenScanPeriod(interval * 1000L);
		try {
			// Applies the new periods to a running scan; on RemoteException this is only logged.
			manager.updateScanPeriods();
		} catch (RemoteException e) {
			Log.e(TAG, "Could not refresh scan periods, try restarting monitoring!");
		}
	}
	/**
	 * Starts the ranging service with the given region strings as an array extra.
	 */
	public void startBeaconRanging(String[] regions) {
		Intent i = new Intent(context, BeaconRangingService.class);
		i.setAction("beacon_ranging");
		i.putExtra("beacon_regions", regions);
		ServiceLauncher.startForegroundService(context, i);

		// One receiver is registered once and reused, so calling this again delivers each result once.
		if (beaconReceiver == null) {
			beaconReceiver = createResultReceiver();
			LocalBroadcastManager.getInstance(context).registerReceiver(beaconReceiver, new IntentFilter("beacon_range_result_action"));
		}
	}
	/**
	 * The flag is saved before the service starts, so restoreMonitoring restarts tracking and
	 * requestLocation skips its delay.
	 */
	public void startGpsTracking() {
		SharedPreferences.Editor editor = ValviRoPreferences.getPreferencesEditor(context);
		editor.putBoolean("gps_tracking", true);
		editor.apply();

		Intent service = new Intent(context, GpsTrackingService.class);
		service.setAction("location_tracking");
		ServiceLauncher.startForegroundService(context, service);
	}
	/**
	 * Null or empty regions start nothing.
	 */
	public void startBeaconMonitoring(String[] regions) {
		if (regions != null && regions.length != 0) {
			ScanServiceState.startBeaconMonitoring(regions, context);
		}
	}
	public void startWifiMonitoring() {
		Intent i = new Intent(context, WifiMonitoringService.class);
		i.setAction("wifi_monitoring_action");
		ServiceLauncher.startForegroundService(context, i);
	}
	public void startWifiRanging() {
		Intent wifiScan = new Intent(context, WifiRangingService.class);
		wifiScan.setAction("wifi_ranging");
		ServiceLauncher.startForegroundService(context, wifiScan);
		if (wifiReceiver == null) {
			wifiReceiver = createResultReceiver();
			LocalBroadcastManager.getInstance(context).registerReceiver(wifiReceiver, new IntentFilter("wifi_ranging_completed"));
		}
	}
	/**
	 * Clearing the field lets the next startBeaconRanging register a new receiver.
	 */
	public void stopBeaconRanging() {
		Intent i = new Intent(context, BeaconRangingService.class);
		context.stopService(i);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(beaconReceiver);
		beaconReceiver = null;
	}
	/**
	 * The flag is cleared first so the restoreMonitoring call at the end does not restart GPS,
	 * though it still restarts beacon monitoring when regions are saved.
	 */
	public void stopGpsTracking() {
		SharedPreferences.Editor editor = ValviRoPreferences.getPreferencesEditor(context);
		editor.putBoolean("gps_tracking", false);
		editor.apply();

		Intent service = new Intent(context, GpsTrackingService.class);
		context.stopService(service);
		LocationHelper.restoreMonitoring(context);
	}
	public void disableMonitoring() {
		// Only a flag is set on ScanServiceState; no service is stopped here.
		ScanServiceState.setMonitoringEnabled(context, false);
	}
	/**
	 * After stopping, restoreMonitoring restarts any saved beacon monitoring and GPS tracking.
	 */
	public void stopWifiMonitoring() {
		Intent i = new Intent(context, WifiMonitoringService.class);
		context.stopService(i);
		LocationHelper.restoreMonitoring(context);
	}
	/**
	 * Mirrors stopBeaconRanging for wifi: the service stops, the receiver is unregistered, and the
	 * field is cleared for the next start.
	 */
	public void stopWifiRanging() {
		Intent wifiScan = new Intent(context, WifiRangingService.class);
		context.stopService(wifiScan);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(wifiReceiver);
		wifiReceiver = null;
	}
}
