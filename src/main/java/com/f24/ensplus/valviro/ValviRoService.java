/*
 * Foreground service that runs lone-working monitoring and dispatches on the action string of each
 * start intent. It runs a countdown that refreshes the foreground notification every second and
 * raises elapsed-time warnings at fixed remaining-second marks. It starts and stops the man-down,
 * no-movement and fall detectors and the headset-plug receiver, and posts delayed trigger events
 * on a separate Handler per detection type. Detector callbacks reach onEvent, which dispatches the
 * event and starts ValviRoWarningService. A partial wake lock is held from onCreate to onDestroy.
 * While a countdown runs, a DeviceService listener turns a shutdown callback into a SHUT_DOWN
 * event sent to the server.
 */
package com.f24.ensplus.valviro;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.f24.ensplus.apiclient.dto.LoneWorkingEventDTO;

import de.btdalarm.mobile.R;

import valviro.alert.DetectionType;
import valviro.alert.EarphoneReceiver;
import valviro.alert.ValviRoEvent;
import valviro.alert.ValviRoEventDispatcher;
import valviro.alert.AlertNotifications;
import valviro.alert.ManDownEventListener;
import valviro.alert.MonitorType;
import valviro.alert.NoMovementMonitor;

import sensors.ManDownDetector;

import app.notification.MonitoringNotifier;
import app.notification.NotificationIds;
import app.notification.RingerController;

import api.GeoLocationApi;

import deviceconnection.DeviceServiceProvider;
import deviceservice.DeviceEventListener;
import deviceservice.DeviceService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.ServiceLauncher;

/**
 * Foreground service that runs the lone-working countdown and the detectors, and forwards every
 * detected alarm to ValviRoWarningService.
 */
public class ValviRoService extends Service implements ManDownEventListener {

    private static final String tag = ValviRoService.class.getSimpleName();

    /**
     * At most one countdown exists at a time; startLoneWorking cancels the old one before creating
     * the next.
     */
    private CountDownTimer timer = null;
    private MonitoringNotifier alarmNotifier = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Shared between startLoneWorking and the timer's onTick; nextWarningSeconds is the
     * remaining-seconds mark of the next warning, -1 until a countdown is set up.
     */
    private long intervalSeconds = 0;
    private long nextWarningSeconds = -1;
    private DeviceEventListener eventListener;
    private EarphoneReceiver headsetReceiver;
    /**
     * One Handler per DetectionType, so scheduling or cancelling a trigger of one type leaves the
     * others pending.
     */
    private Handler manDownHandler = null;
    private Handler noMovementHandler = null;
    private Handler fallHandler = null;
    private ManDownDetector manDownDetector;
    private NoMovementMonitor noMovementDetector;

    @Override
    public void onEvent(ValviRoEvent valviRoEvent) {
        Log.e(tag, valviRoEvent.name());
        ValviRoEventDispatcher.sendValviRoEvent(this, valviRoEvent);
        // The warning service turns this action back into the event with ValviRoEvent.valueOf, so
        // the action must be the enum name.
        Intent warningServiceIntent = new Intent(this, ValviRoWarningService.class);
        warningServiceIntent.setAction(valviRoEvent.name());
        ServiceLauncher.startService(this, warningServiceIntent, true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        headsetReceiver = new EarphoneReceiver();
        alarmNotifier = new MonitoringNotifier(this);
        manDownHandler = new Handler();
        noMovementHandler = new Handler();
        fallHandler = new Handler();
        manDownDetector = new ManDownDetector(this, this);
        noMovementDetector = new NoMovementMonitor(this, this);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (powerManager != null) {
            // The partial wake lock keeps the CPU running with the screen off so the countdown and
            // detectors keep working; it has no timeout and is released only in onDestroy.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Serinus::ValviRoWakelock");
            wakeLock.acquire();
        }

        FallDetector.initiate(this);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);

        if (timer != null) {
            timer.cancel();
        }

        // The headset receiver may never have been registered, so it goes through
        // unregisterSafely.
        unregisterSafely(headsetReceiver);

        if (wakeLock != null) {
            wakeLock.release();
        }

        manDownDetector.stop();
        noMovementDetector.stop();
        FallDetector.stop();
        // Drops every pending scheduled trigger so none fires after the service has stopped.
        cancelAllTriggers();

        // Stops the warning service as well, so its alarm does not outlast monitoring.
        stopService(new Intent(this, ValviRoWarningService.class));

        RingerController.cancelNotification(this, NotificationIds.monitoringId);

        alarmNotifier.showNotification();

        unregisterEventListener();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) {
            // Without an action there is nothing to dispatch.
            return Service.START_REDELIVER_INTENT;
        }

        switch (intent.getAction()) {
            case "lone_working":
                startLoneWorking(intent);
                break;

            case "man_down_stop":
                manDownDetector.stop();
                break;

            case "man_down_detection":
                startManDownDetection(intent);
                break;

            case "earphone_plug_out_detection_action":
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                // Headset plug changes reach headsetReceiver only from this point until the stop
                // action or onDestroy unregisters it.
                registerReceiver(headsetReceiver, intentFilter);
                break;

            case "earphone_plug_out_stop_action":
                unregisterSafely(headsetReceiver);
                break;

            case "no_movement_detection_action":
                startNoMovementDetection(intent);
                break;

            case "no_movement_stop_actoin":
                noMovementDetector.stop();
                break;

            case "sendLocationUpdate":
                // This action schedules a delayed trigger event described by the intent's extras.
                scheduleTrigger(intent);
                break;

            case "cancel_trigger":
                cancelTrigger(intent.getStringExtra("trigger_event"));
                break;

            case "cancel_every_trigger":
                cancelAllTriggers();
                break;

            case "fall_detection_action":
                FallDetector.start();
                break;

            case "fall_detection_stop_action":
                FallDetector.stop();
                break;

            case "fall_detected_event":
                onEvent(ValviRoEvent.FALL_DETECTED);
                break;
        }

        return START_REDELIVER_INTENT;
    }

    /**
     * Walks every DetectionType; names without a Handler come back null from getHandler and are
     * skipped.
     */
    private void cancelAllTriggers() {
        for (DetectionType detectionType : DetectionType.values()) {
            cancelTrigger(detectionType.name());
        }
    }

    private void cancelTrigger(String detectionType) {
        Handler handler = getHandler(detectionType);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void startLoneWorking(Intent intent) {
        // Defaults are 3600 s in total, a 30 s interval and one warning; interval_seconds must not
        // be 0, because the division below would throw ArithmeticException.
        long totalSeconds = intent.getIntExtra("count_down_from", 3600);
        intervalSeconds = intent.getIntExtra("interval_seconds", 30);
        long intervalCount = totalSeconds / intervalSeconds;
        long warnings = intent.getIntExtra("number_of_warnings", 1);
        // Remaining seconds at which the first warning is raised
        if(intervalCount < warnings) {
            // The first warning is capped at the whole intervals that fit: 60 s in total, a 30 s
            // interval and 5 warnings give intervalCount 2, so the mark is 60 s.
            nextWarningSeconds = intervalCount * intervalSeconds;
        } else {
            // With 3600 s, a 30 s interval and 3 warnings the first mark is 90 s, and the ticks at
            // 90, 60 and 30 s each warn.
            nextWarningSeconds = warnings * intervalSeconds;
        }

        if (totalSeconds == nextWarningSeconds) {
            // A first mark equal to the full duration is moved one interval later, so no warning
            // fires at the very start; in the 60 s example the only warning comes at 30 s.
            nextWarningSeconds -= intervalSeconds;
        }

        // Cancelling the old timer and unregistering the old listener make a repeated lone_working
        // action restart the countdown instead of running two.
        if (timer != null) {
            timer.cancel();
        }
        unregisterEventListener();

        timer =
                new CountDownTimer(totalSeconds * 1000, 1000) {
                    @Override
                    public void onFinish() {
                        ValviRoEventDispatcher.sendValviRoEvent(getApplicationContext(), ValviRoEvent.STOP);
                        // When the countdown ends, STOP is dispatched and stopSelf runs the full
                        // onDestroy teardown.
                        stopSelf();
                    }

                    @Override
                    public void onTick(long millis) {
                        long seconds = millis / 1000;

                        // The seconds > 0 guard matters because, after the last warning, the mark
                        // drops to 0 or below.
                        if (seconds == nextWarningSeconds && seconds > 0) {
                            Notification notification =
                                    AlertNotifications.buildTimeElapsedNotification(getApplicationContext());
                            RingerController.notifyWithOverrides(ValviRoService.this, notification);
                            // Moves the next warning one interval earlier in remaining time.
                            nextWarningSeconds -= intervalSeconds;
                        }

                        // Remaining time is split into hours, minutes and seconds: 3725 s gives 1,
                        // 2 and 5.
                        Notification notification =
                                alarmNotifier
                                        .withService(
                                                getString(
                                                        R.string.lone_working_remaining,
                                                        seconds / 3600,
                                                        (seconds % 3600) / 60,
                                                        seconds % 60))
                                        .getNotification();
                        // Calling startForeground again with id 4 on each tick replaces the
                        // foreground notification with the updated remaining time.
                        startForeground(4, notification);
                    }
                };
        timer.start();

        registerEventListener();
    }

    private void startManDownDetection(Intent intent) {
        // With the mode flag set, angle and time are read and default to -1 when absent; without
        // it the detector starts in its no-alert mode.
        boolean withWarning = intent.getBooleanExtra("man_down_detection_mode", false);

        try {
            if (withWarning) {
                int manDownDegrees = intent.getIntExtra("man_down_degrees", -1);
                int manDownDetectionTime = intent.getIntExtra("detection_time_seconds", -1);
                manDownDetector.start(manDownDegrees, manDownDetectionTime);
            } else {
                manDownDetector.startWithoutAlert();
            }
        } catch (MissingSensorException e) {
            // A missing sensor is reported through a local broadcast; the service keeps running.
            broadcastMissingSensor(MonitorType.MAN_DOWN);
        }
    }

    private void startNoMovementDetection(Intent intent) {
        try {
            int noMovementDetectionTime = intent.getIntExtra("no_movement_detection_time_seconds", -1);
            noMovementDetector.start(noMovementDetectionTime);
        } catch (MissingSensorException ex) {
            broadcastMissingSensor(MonitorType.NO_MOVEMENT);
        }
    }

    /**
     * Maps a DetectionType name to its Handler; an unknown name makes valueOf throw
     * IllegalArgumentException and a null name throws NullPointerException, and both return null.
     */
    private Handler getHandler(String triggerEvent) {
        try {
            switch (DetectionType.valueOf(triggerEvent)) {
                case MAN_DOWN:
                    return manDownHandler;
                case NO_MOVEMENT:
                    return noMovementHandler;
                case FALL:
                    return fallHandler;
            }
        } catch (IllegalArgumentException | NullPointerException ex) {
            return null;
        }

        return null;
    }

    /**
     * Uses the same name mapping as getHandler, but returns the trigger event posted for each
     * detection type.
     */
    private ValviRoEvent toTriggerType(String triggerEvent) {
        try {
            switch (DetectionType.valueOf(triggerEvent)) {
                case MAN_DOWN:
                    return ValviRoEvent.TRIGGER_MAN_DOWN;
                case NO_MOVEMENT:
                    return ValviRoEvent.TRIGGER_NO_MOVEMENT;
                case FALL:
                    return ValviRoEvent.TRIGGER_FALL;
            }
        } catch (IllegalArgumentException | NullPointerException ex) {
            return null;
        }

        return null;
    }

    private void scheduleTrigger(Intent intent) {
        int delaySeconds = intent.getIntExtra("trigger_schedule_seconds", 0);
        String triggerEvent = intent.getStringExtra("trigger_event");

        final Handler handler = getHandler(triggerEvent);

        final ValviRoEvent event = toTriggerType(triggerEvent);

        // An unknown or missing trigger_event schedules nothing.
        if (handler == null || event == null) {
            return;
        }

        // Clears any earlier schedule of the same type, so only the latest fires: MAN_DOWN
        // scheduled for 60 s and then for 30 s fires once, after 30 s.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Unlike onEvent, a trigger only dispatches the event and does not start
                        // the warning service.
                        ValviRoEventDispatcher.sendValviRoEvent(getApplicationContext(), event);
                    }
                },
                delaySeconds * 1000);
    }

    private void broadcastMissingSensor(MonitorType sensorType) {
        Intent intent = new Intent("missing_sensors_action");
        intent.putExtra("missing_sensor_type", sensorType.name());
        // The broadcast goes through LocalBroadcastManager, so only receivers registered in this
        // process get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void registerEventListener() {
        // Only onShutdown acts; it sends the shutdown alarm to the server.
        eventListener =
                new DeviceEventListener.Stub() {
                    @Override
                    public void onEvent(int type, int value, int extra) throws RemoteException {
                        // unused
                    }

                    @Override
                    public void onShutdown(int countDownSeconds) throws RemoteException {
                        ValviRoService.this.sendShutDownAlarm();
                    }
                };
        DeviceService sensorController = DeviceServiceProvider.getService();
        // Without a device service the listener object is still created but never registered.
        if (sensorController == null) {
            return;
        }

        sensorController.registerListener(eventListener);
        sensorController.setEnabled(true);
    }

    private void unregisterEventListener() {
        DeviceService sensorController = DeviceServiceProvider.getService();
        if (sensorController == null) {
            return;
        }

        // The device service is disabled even if this instance never registered a listener.
        sensorController.setEnabled(false);
        if (eventListener != null) {
            sensorController.unregisterListener(eventListener);
        }
    }

    private void sendShutDownAlarm() {
        String uuid = ValviRoEventDispatcher.getSessionUuid(this);
        // Without a session UUID there is no session to report, so no event is sent.
        if (uuid == null) {
            return;
        }

        LoneWorkingEventDTO event = new LoneWorkingEventDTO();
        event.setUuid(uuid);
        event.setValviRoEvent("SHUT_DOWN");

        GeoLocationApi.getService(this)
                .sendEvent(event)
                .enqueue(
                        new Callback<Void>() {
                            @Override
                            public void onResponse(Call call, Response response) {
                                if (!response.isSuccessful()) {
                                    Log.e(tag, "Could not trigger shut down alarm");
                                    return;
                                }
                                Log.i(tag, "Shut down alarm triggered successfully");
                                // Only a successful response ends monitoring; an error response or
                                // a network failure leaves the service running.
                                ValviRoEventDispatcher.sendValviRoEvent(getApplicationContext(), ValviRoEvent.STOP);
                                stopSelf();
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                Log.e(tag, "Could not trigger shut down alarm");
                            }
                        });
    }

    private void unregisterSafely(BroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so repeated or early unregistering is only logged.
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.i(tag, "Receiver already unregistered");
            }
        }
    }
}
