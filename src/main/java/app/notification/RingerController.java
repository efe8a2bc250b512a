package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import platform.ValviRoPreferences;

public final class RingerController {

    private static final String TAG = "e";

    static String getTag() {
        return TAG;
    }

    /**
     * Posts a notification and takes care of overriding the DnD mode and the ringer mode.
     *
     * @param context Context of the app
     * @param notification The notification that shall be shown
     */
    public static void notifyWithOverrides(Context context, Notification notification) {
        // override DND or volume settings if activated
        if(RingerController.isDndOverridden(context)) {
            // The DND override lasts ten seconds, after which the earlier filter is restored.
            RingerController.overrideDnd(context, 10);
        }
        if(RingerController.isRingOnMuteSet(context)) {
            // The ringer mode and volume are likewise overridden for ten seconds.
            RingerController.unmuteRinger(context, 10);
        }

        // show the notification
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);

        notificationManager.notify(NotificationIds.monitoringId, notification);
    }

    /**
     * get a URI for a raw file that was put into the res/raw  directory
     *
     * @param context the context from which "getPackageName" will be called
     * @param rawName name of the raw resource
     * @return the file URI
     */
    public static Uri rawSoundUri(Context context, String rawName) {
        return Uri.parse("android.resource://" +
                context.getPackageName() + "/raw/" + rawName);
    }

    public static boolean isDndOverridden(Context context) {
        return ValviRoPreferences.getPreferences(context).getBoolean("dnd_overridden", false);
    }

    public static boolean isRingOnMuteSet(Context context) {
        return ValviRoPreferences.getPreferences(context).getBoolean("ring_on_mute_set", false);
    }

    /**
     * Override the DND mode by setting the dnd mode to interruption filter
     * 1 (= INTERRUPTION_FILTER_ALL).
     * undo after the given duration, or save the old value if no duration is given.
     *
     * @param context  Context of the calling application
     * @param duration number of seconds before the old value is restored
     */
    public static void overrideDnd(final Context context, Integer duration) {
        final NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (!manager.isNotificationPolicyAccessGranted()) {
            Log.i(TAG, "Access is not granted to overwrite notification settings");
            return;
        }

        // If the filter already allows everything, there is nothing to restore, so no timer is set
        // and no value is saved.
        final int filter = manager.getCurrentInterruptionFilter();
        if (filter == NotificationManager.INTERRUPTION_FILTER_ALL) {
            return;
        }

        manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);

        // Without a duration, the old filter is persisted for restoreDnd. With one, a timer
        // restores it; for example, 10 gives a 10000 ms delay.
        if (duration == null || duration < 0) {
            SharedPreferences.Editor editor = ValviRoPreferences.getPreferencesEditor(context);
            editor.putInt("original_dnd_value", filter);
            editor.apply();
        } else {
            // new Handler() binds to the calling thread's Looper, so the caller must run on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The filter is restored only if it is still ALL, so a filter changed in the
                    // meantime is left alone.
                    if (manager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALL) {
                        manager.setInterruptionFilter(filter);
                    }
                }
            }, duration * 1000);
        }
    }

    /**
     * Cancel a notification. Wrapper around Android's API to use the support library instead.
     *
     * @param context Context of the calling application
     * @param id ID of the notification to cancel
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);
        notificationManager.cancel(id);
    }

    /**
     * Restore the original DND setting if it has been saved to Shared Preferences
     */
    public static void restoreDnd(Context context) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(!manager.isNotificationPolicyAccessGranted())  {
            Log.i(TAG, "Access is not granted to overwrite notification settings");
            return;
        }

        // If no value was saved, the current filter is set again, which changes nothing. The saved
        // key is removed afterwards.
        manager.setInterruptionFilter(ValviRoPreferences.getPreferences(context)
                .getInt("original_dnd_value", manager.getCurrentInterruptionFilter()));

        ValviRoPreferences.removeKeys(context, "original_dnd_value");
    }

    /**
     * Restore the ringer settings if they have been saved to Shared Preferences
     */
    public static void restoreRinger(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        SharedPreferences prefs = ValviRoPreferences.getPreferences(context);

        int previousRingerMode = prefs.getInt("original_ringer_mode", audioManager.getRingerMode());
        int previousVolume     =
                prefs.getInt("original_sound_value", audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

        // On a SecurityException this returns before the keys are removed, so the saved values
        // remain for a later attempt.
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, previousVolume, 0);
        } catch(SecurityException e) {
            Log.i(TAG, "DND is on, cannot change volume");
            return;
        }
        try {
            audioManager.setRingerMode(previousRingerMode);
        } catch(SecurityException e) {
            Log.i(TAG, "DND is on, can not change ringer mode");
            return;
        }

        ValviRoPreferences.removeKeys(context, "original_sound_value",
                "original_ringer_mode");
    }

    /**
     * Save the 'ring on mute' setting in Shared Preferences, or remove it if target is null.
     *
     * @param target new value of 'ring on mute'
     */
    public static void setRingOnMuteSet(Context context, Boolean target) {
        SharedPreferences.Editor editor = ValviRoPreferences.getPreferencesEditor(context);
        if (target != null) {
            editor.putBoolean("ring_on_mute_set", target);
        } else {
            editor.remove("ring_on_mute_set");
        }
        // commit writes synchronously, so the flag is on disk when this method returns.
        editor.commit();
    }

    /**
     * save DND overriding to Shared Preferences, or remove it if target is null.
     *
     * @param target new value of the DND override
     */
    public static void setDndOverridden(Context context, Boolean target) {
        SharedPreferences.Editor editor = ValviRoPreferences.getPreferencesEditor(context);
        if (target != null) {
            editor.putBoolean("dnd_overridden", target);
        } else {
            editor.remove("dnd_overridden");
        }
        editor.commit();
    }

    /**
     * Set the ringer to normal mode and adjust the volume via unmuteVolume.
     *
     * @param context  Context of the calling application
     * @param duration number of seconds to overwrite, or null if the setting takes place forever.
     */
    public static void unmuteRinger(final Context context, Integer duration) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int originalMode = audioManager.getRingerMode();

        // When the ringer is already normal, only the volume is adjusted and no ringer mode is
        // saved or restored.
        if (originalMode == AudioManager.RINGER_MODE_NORMAL) {
            unmuteVolume(context, duration);
            return;
        }

        try {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } catch (SecurityException e) {
            Log.i(TAG, "DND is on, can not change ringer mode");
            return;
        }

        unmuteVolume(context, duration);

        if (duration == null || duration < 0) {
            SharedPreferences.Editor editor = ValviRoPreferences.getPreferencesEditor(context);
            editor.putInt("original_ringer_mode", originalMode);
            editor.apply();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This check is always true here, because the early return above excludes
                        // normal mode.
                        if (originalMode != AudioManager.RINGER_MODE_NORMAL) {
                            audioManager.setRingerMode(originalMode);
                        }
                    } catch (SecurityException e) {
                        Log.i(getTag(), "DND is on, can not change ringer mode");
                    }
                }
            }, duration * 1000);
        }
    }

    /**
     * adjust the notification volume for a certain time
     * @param context Context of the calling application
     * @param seconds number of seconds to overwrite, or null if the setting takes place forever.
     */
    private static void unmuteVolume(final Context context, Integer seconds) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        final int originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        int maxLoudness = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

        int newLoudness;

        // Both a timed and an untimed call target full volume; with a maximum of 7, this gives 7.
        if (seconds != null && seconds >= 0) {
            newLoudness = maxLoudness * 1;
        } else {
            newLoudness = maxLoudness * 1;
        }

        // && binds tighter than ||. A timed call with the sound already on leaves the volume
        // alone, and any call whose target equals the current volume does nothing.
        if (originalVolume > 0 && seconds != null && seconds > 0 || originalVolume == newLoudness) {
            return;
        }

        try {
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, newLoudness, 0);
        } catch (SecurityException e) {
            Log.i(TAG, "DND is on, cannot change volume");
            return;
        }

        // Saved for restoreRinger, which reads the same key.
        if (seconds == null || seconds < 0) {
            SharedPreferences.Editor editor = ValviRoPreferences.getPreferencesEditor(context);
            editor.putInt("original_sound_value", originalVolume);
            editor.apply();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The volume is restored only if nothing has changed it since the
                        // override.
                        if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == newLoudness) {
                            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, originalVolume, 0);
                        }
                    } catch (SecurityException e) {
                        Log.i(getTag(), "DND is on, cannot change volume");
                    }
                }
            }, seconds * 1000);
        }
    }
}
