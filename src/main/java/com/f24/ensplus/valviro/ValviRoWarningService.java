/*
 * Foreground alarm service that collects active alarm events in a set and sounds and vibrates
 * while any remain. Each start intent's action names a ValviRoEvent: updateTriggers adds it, or
 * for the two cancel events removes the matching trigger. The warning notification is then rebuilt
 * from the set with a pause option. An empty set stops the service, and the first trigger starts a
 * looping tone, audio focus and repeating vibration. onDestroy stops the player and vibration and
 * gives up audio focus.
 */
package com.f24.ensplus.valviro;

import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import de.btdalarm.mobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import valviro.alert.ValviRoEvent;
import valviro.alert.AlertNotifications;

import app.notification.NotificationIds;
import app.notification.RingerController;

import platform.ValviRoPreferences;

public class ValviRoWarningService extends Service {

    private static final String tag = ValviRoWarningService.class.getSimpleName();
    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    /**
     * A set, so a repeated event counts once; HashSet order is not defined, so the order of
     * messages may vary.
     */
    private Set<ValviRoEvent> triggers = new HashSet<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        Uri alarmUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                getPackageName() + "/" + R.raw.alarm_tone);

        try {
            // The ringer and do-not-disturb adjustments are made before the player is prepared.
            if(RingerController.isRingOnMuteSet(this)) {
                RingerController.unmuteRinger(this, null);
            }
            if(RingerController.isDndOverridden(this)) {
                RingerController.overrideDnd(this, null);
            }
            mediaPlayer.setDataSource(this, alarmUri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
        } catch (IllegalArgumentException |
                SecurityException |
                IllegalStateException |
                IOException e) {
            // If preparing fails, the player is released and the alarm falls back to vibration.
            Log.e(tag, "Could not prepare media player");
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        vibrator.cancel();
        // Gives up the focus requested with a null listener in startAlarmFeedback.
        audioManager.abandonAudioFocus(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without an action leaves the triggers and the feedback unchanged.
        if (intent != null && intent.getAction() != null) {
            // valueOf throws IllegalArgumentException for an action that isn't a ValviRoEvent
            // name.
            updateTriggers(ValviRoEvent.valueOf(intent.getAction()));
            // The notification lists the triggers with this event applied.
            Notification notification = AlertNotifications.buildWarningNotification(this, buildWarningMessages(), isPauseAvailable());
            startForeground(NotificationIds.alertId, notification);

            if (triggers.size() == 0) {
                // MAN_DOWN_DETECTED followed by CANCEL_MAN_DOWN empties the set, so the updated
                // notification is posted and the service then stops.
                stopSelf();
            } else {
                startAlarmFeedback();
            }
            // After the system kills and restarts the service, a new instance starts with an empty
            // set and stays silent until the next event arrives.
            return Service.START_STICKY;
        }

        return Service.START_STICKY;
    }

    private List<String> buildWarningMessages() {
        List<String> warningMessages = new ArrayList<>();
        for (ValviRoEvent detectedEvent : triggers) {
            switch (detectedEvent) {
                // Man down and fall share one message, so with both active the same text is listed
                // twice.
                case MAN_DOWN_DETECTED:
                case FALL_DETECTED:
                    warningMessages.add(getString(R.string.man_down_warning));
                    break;
                case LOW_BATTERY_LEVEL:
                    warningMessages.add(getString(R.string.low_battery_warning));
                    break;
                case NO_MOVEMENT_DETECTED:
                    warningMessages.add(getString(R.string.no_movement_warning));
                    break;
                case PING_FAILED:
                    warningMessages.add(getString(R.string.ping_failed_warning));
            }
        }
        
        return warningMessages;
    }

    private boolean isPauseAvailable() {
        SharedPreferences preferences = ValviRoPreferences.getPreferences(this);
        // Pause is offered only when the preference is on and a man-down, fall or no-movement
        // trigger is active.
        if (!preferences.getBoolean(ValviRoModule.PAUSE_ENABLED_KEY, false)) {
            return false;
        }


        return triggers.contains(ValviRoEvent.MAN_DOWN_DETECTED) ||
                triggers.contains(ValviRoEvent.FALL_DETECTED) ||
                triggers.contains(ValviRoEvent.NO_MOVEMENT_DETECTED);
    }

    private void startAlarmFeedback() {
        // Feedback starts when the set holds exactly one trigger, as after the first event; a
        // second trigger leaves the running tone and vibration as they are.
        if (triggers.size() == 1) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            // 0 ms delay, 500 ms on, 200 ms off and 500 ms on; repeat index 0 loops the whole
            // pattern until vibrator.cancel in onDestroy.
            long[] vibratingPattern = new long[]{0, 500, 200, 500};

            // VibrationEffect exists from API 26 (O); older versions take the raw array with a
            // repeat index.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(vibratingPattern, 0));
            } else {
                vibrator.vibrate(vibratingPattern, 0);
            }
        }
    }

    /**
     * Only the two cancel events remove a trigger; every other event is added, even one with no
     * message in buildWarningMessages.
     */
    private void updateTriggers(ValviRoEvent event) {
        switch (event) {
            case CANCEL_MAN_DOWN:
                triggers.remove(ValviRoEvent.MAN_DOWN_DETECTED);
                break;
            case CANCEL_PING_FAILED:
                triggers.remove(ValviRoEvent.PING_FAILED);
                break;
            default:
                triggers.add(event);
        }
    }
}
