/*
 * Sends error reports to the ErrorHandlingTaskService headless JS task as string extras, starting
 * the service and then acquiring the React Native wake lock. reportError sends only the error
 * code. reportServiceError also reads the failing service's intent and adds two labels:
 * serviceToName gives the service label from the component class name, and actionToEvent gives the
 * lifecycle label from the action. Any intent without the parts these helpers need falls back to
 * "BACKGROUND_SERVICE".
 */
package app.location.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.f24.ensplus.location.ErrorHandlingTaskService;
import com.facebook.react.HeadlessJsTaskService;

public class ErrorReporter {
	/**
	 * Splits on literal dots (the regex escape is needed because a bare dot matches any character)
	 * and returns the last piece, e.g. ".beacon.BeaconRangingService" gives
	 * "BeaconRangingService"; a name without dots comes back whole.
	 */
	private static String lastSegment(String name) {
		String segments[] = name.split("\\.");
		return segments[segments.length-1];
	}
	/**
	 * Maps the action to a lifecycle label: feature starts give "START", feature stops give
	 * "STOP", and a null or unlisted action gives "BACKGROUND_SERVICE".
	 */
	private static String actionToEvent(Intent intent) {
		if (intent.getAction() == null) {
			return "BACKGROUND_SERVICE";
		} else {
			// A string switch throws on null, so the null check above must come first; labels
			// match by exact string equality, so each must equal the sender's action spelling
			// character for character.
			switch (intent.getAction()) {
				case "sendLocationUpdate": {
					return "SCHEDULE_TRIGGER";
				}
				case "fall_detection_action":
				case "wifi_monitoring_action":
				case "beacon_ranging":
				case "beacon_monitoring":
				case "lone_working":
				case "man_down_detection":
				case "earphone_plug_out_detection_action":
				case "no_movement_detection_action":
				case "location_tracking":
				case "charger_state_monitoring":
				case "wifi_ranging": {
					return "START";
				}
				case "fall_detection_stop_action":
				case "no_movement_stop_actoin":
				case "earphone_plug_out_stop_action":
				case "stop_charger_state_monitoring":
				case "man_down_stop": {
					return "STOP";
				}
				case "cancel_trigger": {
					return "CANCEL_SCHEDULED_TRIGGERING";
				}
				case "cancel_every_trigger": {
					return "CANCEL_EVERY_SCHEDULED_TRIGGERING";
				}
				case "fall_detected_event": {
					return "FALL_DETECTED";
				}
				default: {
					return "BACKGROUND_SERVICE";
				}
			}
		}
	}
	/**
	 * Labels the failing service by its class name; a missing component or a missing action both
	 * give "BACKGROUND_SERVICE", even for services whose label would not depend on the action.
	 */
	private static String serviceToName(Intent intent) {
		if (intent.getComponent() == null || intent.getAction() == null) {
			return "BACKGROUND_SERVICE";
		} else {
			// getShortClassName can carry a package part such as ".gps.GpsTrackingService", so
			// only the last segment is compared, giving "GpsTrackingService" and then
			// "GPS_TRACKING".
			String serviceName = lastSegment(intent.getComponent().getShortClassName());
			String action = intent.getAction();
			switch (serviceName) {
				// ValviRoService handles several features, so its label comes from the action;
				// an unlisted action gives "LONE_WORKER_SERVICE".
				case "ValviRoService": {
					switch (action) {
						case "sendLocationUpdate": {
							return "SCHEDULE_TRIGGER";
						}
						case "fall_detection_action":
						case "fall_detected_event":
						case "fall_detection_stop_action": {
							return "FALL_DETECTION";
						}
						case "man_down_detection":
						case "man_down_stop": {
							return "MAN_DOWN_DETECTION";
						}
						case "no_movement_detection_action":
						case "no_movement_stop_actoin": {
							return "NO_MOVEMENT_DETECTION";
						}
						case "earphone_plug_out_detection_action":
						case "earphone_plug_out_stop_action": {
							return "EARPHONE_PLUG_OUT_DETECTION";
						}
						case "cancel_trigger": {
							return "CANCEL_SCHEDULED_TRIGGERING";
						}
						case "cancel_every_trigger": {
							return "CANCEL_EVERY_SCHEDULED_TRIGGERING";
						}
						default: {
							return "LONE_WORKER_SERVICE";
						}
					}
				}
				// From here on, each service's label comes from its class alone, whatever the
				// action.
				case "WifiMonitoringService": {
					return "WIFI_MONITORING";
				}
				case "ValviRoWarningService": {
					return "LONE_WORKER_WARNING";
				}
				case "WifiRangingService": {
					return "WIFI_RANGING";
				}
				case "BeaconRangingService": {
					return "BEACON_RANGING";
				}
				case "BeaconMonitoringService": {
					return "BEACON_MONITORING";
				}
				case "BatteryMonitoringService": {
					return "BATTERY_MONITORING";
				}
				case "MultifunctionButtonService": {
					return "MULTIFUNCTIONAL_BUTTON";
				}
				case "ButtonMonitoringService": {
					return "BUTTON_MONITORING";
				}
				case "SpectralinkButtonService": {
					return "SPECTRALINK_BUTTON";
				}
				case "NetworkMonitoringService": {
					return "NETWORK_MONITORING";
				}
				case "GpsTrackingService": {
					return "GPS_TRACKING";
				}
				default: {
					return "BACKGROUND_SERVICE";
				}
			}
		}
	}

	/**
	 * Only the error code is sent, so the task sees no service or action for this report.
	 */
	public static void reportError(Context context, String errorCode) {
		Intent intent = new Intent(context, ErrorHandlingTaskService.class);

		Bundle extras = new Bundle();
		extras.putString("errorCode", errorCode);
		intent.putExtras(extras);

		context.startService(intent);
		// The wake lock is taken after the start request so the device stays awake while the
		// headless task runs.
		HeadlessJsTaskService.acquireWakeLockNow(context);
	}

	/**
	 * The intent argument is only read to build the labels; the service is started with a new
	 * intent that carries the three extras.
	 */
	public static void reportServiceError(Context context, String errorCode, Intent intent) {
		Intent i = new Intent(context, ErrorHandlingTaskService.class);

		Bundle extras = new Bundle();
		extras.putString("errorCode", errorCode);
		extras.putString("serviceName", serviceToName(intent));
		extras.putString("action", actionToEvent(intent));
		i.putExtras(extras);

		context.startService(i);
		HeadlessJsTaskService.acquireWakeLockNow(context);
	}
}
