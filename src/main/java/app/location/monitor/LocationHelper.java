/*
 * Static helpers for location monitoring. restoreMonitoring restarts the beacon monitoring and GPS
 * tracking services from saved preferences; RangingManager calls it after stopping GPS tracking or
 * wifi monitoring. sendLocationEvent passes an event to the LocationMonitoringEventTaskService
 * headless JS task. createWelnovanClient sets up the discovery SDK.
 */
package app.location.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import beacons.BeaconDiscovery;

import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.discovery.WelnovanClient;
import com.welnovan.sdk.discovery.WelnovanDiscoveryError;
import com.f24.ensplus.location.LocationMonitoringEventTaskService;
import com.f24.ensplus.location.beacon.BeaconMonitoringService;
import com.f24.ensplus.location.gps.GpsTrackingService;
import com.facebook.react.HeadlessJsTaskService;

import app.location.GpsFix;

import java.util.ArrayList;
import java.util.Set;

import platform.ValviRoPreferences;
import util.ServiceLauncher;

public class LocationHelper {
	/**
	 * Checks the saved "beacons" set and the "gps_tracking" flag separately, so either, both or
	 * neither service may start; a missing or empty set starts no beacon monitoring.
	 */
	public static void restoreMonitoring(Context context) {
		SharedPreferences pref = ValviRoPreferences.getPreferences(context);
		Set<String> beacons = pref.getStringSet("beacons", null);
		if (beacons != null && beacons.size() > 0) {
			Intent i = new Intent(context, BeaconMonitoringService.class);
			i.setAction("beacon_monitoring");
			// The set is copied into an ArrayList because the extra needs that type; region order
			// follows the set's iteration order.
			i.putStringArrayListExtra("beacon_regions", new ArrayList<>(beacons));
			ServiceLauncher.startForegroundService(context, i);
		}
		if (pref.getBoolean("gps_tracking", false)) {
			Intent service = new Intent(context, GpsTrackingService.class);
			service.setAction("location_tracking");
			ServiceLauncher.startForegroundService(context, service);
		}
	}
	/**
	 * beacon is read only for RegionDidEnter and position only for GpsDidUpdate, so null may be
	 * passed for the argument an event does not use; BeaconsDidRange and WifisDidRange carry only
	 * the event name.
	 */
	public static void sendLocationEvent(Context context, LocationEvent type, BeaconDiscovery beacon, GpsFix position) {
		Intent intent = new Intent(context, LocationMonitoringEventTaskService.class);

		Bundle extras = new Bundle();
		extras.putString("location_monitoring_event", type.name());

		switch (type) {
			case RegionDidEnter: {
				extras.putString("uuid", beacon.getUuid());
				extras.putInt("major", beacon.getMajor());
				extras.putInt("minor", beacon.getMinor());
				// The RSSI is narrowed to short and widened back to int, so values outside the
				// short range wrap; typical readings such as -70 pass unchanged.
				extras.putInt("rssi", beacon.getRssi().shortValue());
				break;
			}
			case GpsDidUpdate: {
				extras.putDouble("latitude", position.getLatitude());
				extras.putDouble("longitude", position.getLongitude());
				break;
			}
		}

		intent.putExtras(extras);
		context.startService(intent);
		HeadlessJsTaskService.acquireWakeLockNow(context);
	}

	/**
	 * Returns null when init or client lookup throws, after reporting INIT_FAILED, so callers must
	 * handle a null client.
	 */
	public static WelnovanClient createWelnovanClient(Context context) {
		try {
			WelnovanController.init(context);
			return WelnovanController.getInstance().getDiscoveryClient();
		} catch (Exception e) {
			ErrorReporter.reportError(context, WelnovanDiscoveryError.INIT_FAILED.toString());
		}
		return null;
	}
}
