/*
 * React Native module that JS uses to drive lone worker monitoring. Each bridge method builds an
 * explicit intent and starts or stops one of the three services, or arms or cancels an exact
 * restart alarm through AlarmManager. startLoneWorking registers a local receiver that forwards
 * missing sensor reports to JS as events. stopLoneWorking cancels every detection, restart alarm
 * and trigger, stops the service and drops that receiver. One shared instance comes from
 * getInstance, and launch and pause state live in ValviRo preferences.
 */
package com.f24.ensplus.valviro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import valviro.alert.DetectionType;
import valviro.alert.ValviRoEvent;
import valviro.alert.ValviRoEventDispatcher;

import platform.ValviRoPreferences;
import util.ServiceLauncher;

/**
 * Bridge module "ValviRo" that turns JS calls into intents for the lone worker, warning and
 * rescue team services and into alarms.
 */
public final class ValviRoModule extends ReactContextBaseJavaModule {

    /**
     * Created lazily in getInstance without synchronization, so the first caller's context is the
     * one the module keeps.
     */
    private static ValviRoModule instance = null;
    /**
     * Event names JS listens for on the device event emitter; this module emits the first two.
     */
    public static final String MISSING_SENSOR_EVENT = "missing_sensor";
    public static final String RESCUE_TEAM_WARNING_EVENT = "rescue_team";
    public static final String TIME_ELAPSED_WARNING_EVENT = "time_elapsed";

    /**
     * startLoneWorking writes its pauseEnabled argument under this key and commits it before
     * starting the service.
     */
    public static final String PAUSE_ENABLED_KEY = "pause_enabled";
    private static final String TAG = "ValviRoModule";
    /**
     * Non-null only between startLoneWorking and stopLoneWorking; the null check in
     * startLoneWorking keeps repeated starts from registering a second receiver.
     */
    private BroadcastReceiver missingSensorBroadcastReceiver = null;

    /**
     * In generateEvent, these events also start ValviRoWarningService with the event name as its
     * action, besides being dispatched.
     */
    private static List<ValviRoEvent> EVENTS_GENERATED_ON_JS_SIDE = new ArrayList<>(Arrays.asList(ValviRoEvent.PING_FAILED, ValviRoEvent.CANCEL_PING_FAILED, ValviRoEvent.LOW_BATTERY_LEVEL));

    /**
     * Sends missing_sensor to JS with a map whose missingSensor key holds the type; only the
     * receiver set up in startLoneWorking calls it.
     */
    private void emitMissingSensorEvent(String missingSensorType) {
        WritableMap params = Arguments.createMap();
        params.putString("missingSensor", missingSensorType);
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit
                        (
                                MISSING_SENSOR_EVENT,
                                params
                        );
    }

    /**
     * Emits rescue_team with no payload; playToneForRescueTeam calls it right after starting
     * RescueTeamService.
     */
    private void emitRescueTeamEvent() {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit
                        (
                                RESCUE_TEAM_WARNING_EVENT,
                                null
                        );
    }

    /**
     * Every call returns the same module; the context argument only matters on the first call.
     */
    public static ValviRoModule getInstance(ReactApplicationContext context) {
        if (instance == null) {
            instance = new ValviRoModule(context);
        }
        return instance;
    }

    private ValviRoModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "ValviRo";
    }

    /**
     * Builds the ValviRoService intent that restarts one detection, with the same action the
     * matching start method sets and none of its tuning extras. An unknown name such as "FOO"
     * makes valueOf throw, and the intent comes back with no action. Both restart methods build it
     * the same way, so their PendingIntents match and cancel finds the alarm that schedule armed.
     */
    private Intent getRestartIntentForType(String detectionType) {
        Intent restartIntent = new Intent(getReactApplicationContext(), ValviRoService.class);
        try {
            DetectionType eDetectionType = DetectionType.valueOf(detectionType);
            switch (eDetectionType) {
                case NO_MOVEMENT: {
                    restartIntent.setAction("no_movement_detection_action");
                    break;
                }
                case MAN_DOWN: {
                    restartIntent.setAction("man_down_detection");
                    // Only the mode extra is kept from startManDownDetection; the degree and time
                    // extras are not set.
                    restartIntent.putExtra("man_down_detection_mode", true);
                    break;
                }
                case FALL: {
                    restartIntent.setAction("fall_detection_action");
                    break;
                }
                case CABLE_PULL: {
                    restartIntent.setAction("earphone_plug_out_detection_action");
                    break;
                }
                // Any other DetectionType value leaves the intent without an action.
                default: {
                    break;
                }
            }
        } catch (IllegalArgumentException e) {
            //the detection type string doesn't match any of the detection types.
            //the intent is returned without an action.
        }
        return restartIntent;
    }

    @ReactMethod
    public void cancelEveryScheduledTriggering() {
        // stopLoneWorking also calls this once, after stopping every detection.
        Intent cancelScheduleIntent = new Intent(getReactApplicationContext(), ValviRoService.class);
        cancelScheduleIntent.setAction("cancel_every_trigger");
        ServiceLauncher.startService(getReactApplicationContext(), cancelScheduleIntent, true);
    }

    @ReactMethod
    public void cancelRestartDetection(String detectionType) {
        Intent restartIntent = getRestartIntentForType(detectionType);
        // Request code 0 and an intent equal to the scheduled one give the same PendingIntent, so
        // cancel removes that alarm; if nothing is armed, cancel does nothing.
        PendingIntent pi = PendingIntent.getService(getReactApplicationContext(), 0, restartIntent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) getReactApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pi);
        }
    }

    @ReactMethod
    public void cancelTriggering(String taskName) {
        // Like cancelEveryScheduledTriggering, but names a single trigger under the trigger_event
        // key that scheduleTriggering also uses.
        Intent cancelSchedule = new Intent(getReactApplicationContext(), ValviRoService.class);
        cancelSchedule.setAction("cancel_trigger");
        cancelSchedule.putExtra("trigger_event", taskName);
        ServiceLauncher.startService(getReactApplicationContext(), cancelSchedule, true);
    }

    @ReactMethod
    public void generateEvent(String event) {
        // valueOf runs before the dispatch call, so an unknown name throws
        // IllegalArgumentException and nothing is sent; PING_FAILED is dispatched and then also
        // starts the warning service with action "PING_FAILED".
        ValviRoEventDispatcher.sendValviRoEvent(getReactApplicationContext(), ValviRoEvent.valueOf(event));
        ValviRoEvent valviRoEvent = ValviRoEvent.valueOf(event);
        if (EVENTS_GENERATED_ON_JS_SIDE.contains(valviRoEvent)) {
            Intent notificationService = new Intent(getReactApplicationContext(), ValviRoWarningService.class);
            notificationService.setAction(event);
            ServiceLauncher.startService(getReactApplicationContext(), notificationService, true);
        }
    }

    @ReactMethod
    public void playToneForRescueTeam() {
        Intent startToneService = new Intent(getReactApplicationContext(), RescueTeamService.class);
        ServiceLauncher.startService(getReactApplicationContext(), startToneService, true);
        emitRescueTeamEvent();
    }

    @ReactMethod
    public void removeRescueTeamWarning() {
        Intent stopToneService = new Intent(getReactApplicationContext(), RescueTeamService.class);
        // stopService only needs the component, so no action is set.
        getReactApplicationContext().stopService(stopToneService);
    }

    @ReactMethod
    public void removeWarningNotification() {
        Intent notificationService = new Intent(getReactApplicationContext(), ValviRoWarningService.class);
        getReactApplicationContext().stopService(notificationService);
    }

    @ReactMethod
    public void scheduleRestartDetection(String detectionType, int intervalMinutes) {
        Intent restartIntent = getRestartIntentForType(detectionType);
        // The same request code and equal intent mean a new schedule for a type replaces the alarm
        // already armed for it.
        PendingIntent pi = PendingIntent.getService(getReactApplicationContext(), 0, restartIntent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) getReactApplicationContext().getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // The delay is computed in int before it is added to the long time: 30 minutes gives
            // 1,800,000 ms, but from 35,792 minutes up the product overflows. RTC_WAKEUP with
            // setExactAndAllowWhileIdle wakes the device at that exact time even while it is idle.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMinutes * 60 * 1000, pi);
        }
    }

    @ReactMethod
    public void scheduleTriggering(String taskName, int seconds) {
        // The delay goes as seconds under trigger_schedule_seconds, and the task name goes under
        // the key that cancelTriggering sends.
        Intent serviceForSchedule = new Intent(getReactApplicationContext(), ValviRoService.class);
        serviceForSchedule.setAction("sendLocationUpdate");
        serviceForSchedule.putExtra("trigger_schedule_seconds", seconds);
        serviceForSchedule.putExtra("trigger_event", taskName);
        ServiceLauncher.startService(getReactApplicationContext(), serviceForSchedule, true);
    }

    @ReactMethod
    public void startEarphonePlugOutDetection() {
        Intent detectIntent = new Intent(getReactApplicationContext(), ValviRoService.class);
        // Same action as the CABLE_PULL restart intent, so both start detection the same way.
        detectIntent.setAction("earphone_plug_out_detection_action");
        ServiceLauncher.startService(getReactApplicationContext(), detectIntent, true);
    }

    @ReactMethod
    public void startFallDetection() {
        Intent detect = new Intent(getReactApplicationContext(), ValviRoService.class);
        detect.setAction("fall_detection_action");
        ServiceLauncher.startService(getReactApplicationContext(), detect, true);
    }

    @ReactMethod
    public void startFlashLight() {
        Intent startFlash = new Intent(getReactApplicationContext(), RescueTeamService.class);
        startFlash.setAction("start_flash_action");
        ServiceLauncher.startService(getReactApplicationContext(), startFlash, true);
    }

    @ReactMethod
    public void startLoneWorking(int countDownFromMinutes, boolean pauseEnabled, int numberOfWarnings, int millisToWaitBeforeTimeout) {
        Intent startValviRo = new Intent(getReactApplicationContext(), ValviRoService.class);
        startValviRo.setAction("lone_working");
        // ValviRoService reads both extras in seconds.
        startValviRo.putExtra("count_down_from", countDownFromMinutes * 60);
        startValviRo.putExtra("number_of_warnings", numberOfWarnings);
        // Integer division drops the remainder, so 90,500 ms becomes 90 s and anything under 1000
        // ms becomes 0.
        startValviRo.putExtra("interval_seconds", millisToWaitBeforeTimeout / 1000);
        SharedPreferences.Editor editor = ValviRoPreferences.getPreferencesEditor(getReactApplicationContext());
        editor.putBoolean(PAUSE_ENABLED_KEY, pauseEnabled);
        // commit writes synchronously, so the flag is already stored when the service starts
        // below.
        editor.commit();

        if (missingSensorBroadcastReceiver == null) {
            missingSensorBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The type comes from the missing_sensor_type extra and goes to JS unchanged,
                    // even when it is null.
                    String missingSensor = intent.getStringExtra("missing_sensor_type");
                    ValviRoModule.this.emitMissingSensorEvent(missingSensor);
                }
            };
            // Registered with LocalBroadcastManager, so only broadcasts sent through it in this
            // process with action missing_sensors_action arrive here.
            LocalBroadcastManager.getInstance(getReactApplicationContext()).registerReceiver(missingSensorBroadcastReceiver, new IntentFilter("missing_sensors_action"));
        }

        // This is the only call in the module that uses startForegroundService; the other starts
        // use startService with true.
        ServiceLauncher.startForegroundService(getReactApplicationContext(), startValviRo);
    }

    @ReactMethod
    public void startManDownDetection(Integer degreesRangeForUpright, Integer secondsToWaitBeforeTriggering) {
        Intent detectIntent = new Intent(getReactApplicationContext(), ValviRoService.class);
        detectIntent.setAction("man_down_detection");
        detectIntent.putExtra("man_down_detection_mode", true);
        detectIntent.putExtra("man_down_degrees", degreesRangeForUpright);
        detectIntent.putExtra("detection_time_seconds", secondsToWaitBeforeTriggering);
        ServiceLauncher.startService(getReactApplicationContext(), detectIntent, true);
    }

    @ReactMethod
    public void startManUpDetection() {
        Intent detectIntent = new Intent(getReactApplicationContext(), ValviRoService.class);
        // Reuses the man down action; only the mode extra, false here, tells the two requests
        // apart.
        detectIntent.setAction("man_down_detection");
        detectIntent.putExtra("man_down_detection_mode", false);
        ServiceLauncher.startService(getReactApplicationContext(), detectIntent, true);
    }

    @ReactMethod
    public void startNoMovementDetection(Integer secondsToWaitBeforeTriggering) {
        Intent detectIntent = new Intent(getReactApplicationContext(), ValviRoService.class);
        detectIntent.setAction("no_movement_detection_action");
        detectIntent.putExtra("no_movement_detection_time_seconds", secondsToWaitBeforeTriggering);
        ServiceLauncher.startService(getReactApplicationContext(), detectIntent, true);
    }

    @ReactMethod
    public void stopDetection(String detectionType) {
        // Unlike getRestartIntentForType, an unknown name still sends this intent to
        // ValviRoService, with no action.
        Intent stopIntent = new Intent(getReactApplicationContext(), ValviRoService.class);
        try {
            DetectionType detectionTypeEnum = DetectionType.valueOf(detectionType);
            switch (detectionTypeEnum) {
                case NO_MOVEMENT: {
                    stopIntent.setAction("no_movement_stop_actoin");
                    break;
                }
                case MAN_DOWN: {
                    stopIntent.setAction("man_down_stop");
                    break;
                }
                case FALL: {
                    stopIntent.setAction("fall_detection_stop_action");
                    break;
                }
                case CABLE_PULL: {
                    stopIntent.setAction("earphone_plug_out_stop_action");
                    break;
                }
                default: {
                    break;
                }
            }
            ServiceLauncher.startService(getReactApplicationContext(), stopIntent, true);
        } catch (IllegalArgumentException e) {
            //if detection type doesn't match any of the possible detection types, send it in any case.
            ServiceLauncher.startService(getReactApplicationContext(), stopIntent, true);
        }
    }

    @ReactMethod
    public void stopFlashLight() {
        Intent stopFlash = new Intent(getReactApplicationContext(), RescueTeamService.class);
        stopFlash.setAction("stop_flash_action");
        ServiceLauncher.startService(getReactApplicationContext(), stopFlash, true);
    }

    @ReactMethod
    public void stopLoneWorking() {
        // Each type's restart alarm is cancelled before its detection is stopped, so no armed
        // restart fires after the stop.
        for (DetectionType detectionType : DetectionType.values()) {
            cancelRestartDetection(detectionType.name());
            stopDetection(detectionType.name());
        }
        cancelEveryScheduledTriggering();
        Intent stopValviRoService = new Intent(getReactApplicationContext(), ValviRoService.class);
        getReactApplicationContext().stopService(stopValviRoService);
        // With a null field, for example when startLoneWorking never ran, the manager finds no
        // registration and returns.
        LocalBroadcastManager.getInstance(getReactApplicationContext()).unregisterReceiver(missingSensorBroadcastReceiver);
        // Clearing the field lets the next startLoneWorking register a fresh receiver.
        missingSensorBroadcastReceiver = null;
    }

    @ReactMethod
    public void wasAppLaunchedBy(String event, Promise promise) {
        SharedPreferences prefs = ValviRoPreferences.getPreferences(getReactApplicationContext());
        String launchEvent = prefs.getString("launch_event", null);
        if (launchEvent != null) {
            if (launchEvent.equals(event)) {
                SharedPreferences.Editor editor = ValviRoPreferences.getPreferencesEditor(getReactApplicationContext());
                editor.remove("launch_event");
                editor.commit();
                promise.resolve(true);
            } else {
                promise.resolve(false);
            }
        } else {
            promise.resolve(false);
        }
    }
}
