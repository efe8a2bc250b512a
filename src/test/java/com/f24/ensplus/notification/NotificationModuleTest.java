/*
 * Tests the Notification bridge module and the notification helpers against a phone that starts
 * silent, with notification volume 0 and Do Not Disturb at priority. Bridge calls raise the
 * ringer, volume and interruption filter, and the test checks that reset calls or elapsed time put
 * back the values saved first. RingerController applies the same overrides to one notification,
 * depending on the settings stored through the bridge. The last test lists the channels that the
 * builders create as a side effect.
 */
package com.f24.ensplus.notification;

import static android.app.NotificationManager.INTERRUPTION_FILTER_ALL;
import static android.app.NotificationManager.INTERRUPTION_FILTER_PRIORITY;
import static android.media.AudioManager.RINGER_MODE_NORMAL;
import static android.media.AudioManager.RINGER_MODE_SILENT;
import static android.media.AudioManager.STREAM_NOTIFICATION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.os.Looper;

import com.facebook.react.bridge.JsBridge;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.notification.ChannelBuilder;
import app.notification.MonitoringNotifier;
import app.notification.RingerController;
import notification.NotificationPackage;
import valviro.alert.AlertNotifications;

@RunWith(RobolectricTestRunner.class)
public class NotificationModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private JsBridge bridge;

    @Before
    public void silentPhoneInDnd() {
        bridge = JsBridge.start(new ReactApplicationContext(app), new NotificationPackage());
        // Changing the interruption filter needs notification policy access, so the shadow grants
        // it before the filter is set.
        shadowOf(manager).setNotificationPolicyAccessGranted(true);
        audio.setRingerMode(RINGER_MODE_SILENT);
        audio.setStreamVolume(STREAM_NOTIFICATION, 0, 0);
        manager.setInterruptionFilter(INTERRUPTION_FILTER_PRIORITY);
    }

    /**
     * Compares the three values as one list, so a failure shows ringer mode, notification volume
     * and filter side by side.
     */
    private void assertPhone(int ringerMode, int volume, int filter) {
        assertEquals(Arrays.asList(ringerMode, volume, filter), Arrays.asList(audio.getRingerMode(),
                audio.getStreamVolume(STREAM_NOTIFICATION), manager.getCurrentInterruptionFilter()));
    }

    @Test
    public void untimedOverridesKeepTheOriginalsUntilReset() throws Exception {
        bridge.call("Notification", "isNotificationPolicyAccessGranted");
        // A null duration makes the unmute untimed; it lasts until resetSoundsToOriginal.
        bridge.call("Notification", "unMuteForSeconds", (Object) null);
        bridge.call("Notification", "overrideDND", (Object) null);
        // Both overrides go to the loudest state: normal ringer, maximum notification volume and
        // the filter that lets everything through.
        assertPhone(RINGER_MODE_NORMAL, audio.getStreamMaxVolume(STREAM_NOTIFICATION), INTERRUPTION_FILTER_ALL);

        bridge.call("Notification", "resetSoundsToOriginal");
        bridge.call("Notification", "resetDNDToOriginal");
        // The resets bring back exactly the silent, 0-volume, priority state from the setup.
        assertPhone(RINGER_MODE_SILENT, 0, INTERRUPTION_FILTER_PRIORITY);
        assertEquals("resolve Notification.isNotificationPolicyAccessGranted {\"granted\":true}",
                JsBridge.take().get(0).toString());
    }

    @Test
    public void timedOverridesLastTheirSeconds() throws Exception {
        bridge.call("Notification", "unMuteForSeconds", 10);
        bridge.call("Notification", "overrideDND", 10);
        assertPhone(RINGER_MODE_NORMAL, audio.getStreamMaxVolume(STREAM_NOTIFICATION), INTERRUPTION_FILTER_ALL);

        // Ten seconds of main-looper time pass, then work posted to the native-modules looper
        // runs; after that both 10 s overrides have run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        shadowOf(bridge.getNativeModulesLooper()).idle();
        assertPhone(RINGER_MODE_SILENT, 0, INTERRUPTION_FILTER_PRIORITY);
    }

    @Test
    public void settingsLetAWarningOverrideDndAndRingOnMuteForItsTime() throws Exception {
        bridge.call("Notification", "setOverrideDndSetting", true);
        bridge.call("Notification", "setRingOnMuteSetting", true);
        // With both settings on, posting the time-elapsed notification lifts DND and mute, and ten
        // seconds later the saved state is back.
        RingerController.notifyWithOverrides(app, AlertNotifications.buildTimeElapsedNotification(app));
        assertPhone(RINGER_MODE_NORMAL, audio.getStreamMaxVolume(STREAM_NOTIFICATION), INTERRUPTION_FILTER_ALL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertPhone(RINGER_MODE_SILENT, 0, INTERRUPTION_FILTER_PRIORITY);

        bridge.call("Notification", "setOverrideDndSetting", false);
        // A null ring-on-mute setting counts as off here, like the false DND setting.
        bridge.call("Notification", "setRingOnMuteSetting", (Object) null);
        RingerController.notifyWithOverrides(app, AlertNotifications.buildTimeElapsedNotification(app));
        assertPhone(RINGER_MODE_SILENT, 0, INTERRUPTION_FILTER_PRIORITY);
        // One notification is active after the two posts.
        assertEquals(1, shadowOf(manager).getActiveNotifications().length);
    }

    @Test
    public void channelsAreHighImportanceAndOnlyTheTimeElapsedOneSounds() {
        // These calls are made for the channels they register.
        ChannelBuilder.createDefaultChannel(app);
        new MonitoringNotifier(app);
        AlertNotifications.buildWarningNotification(app, Collections.<String>emptyList(), false);
        AlertNotifications.buildTimeElapsedNotification(app);

        List<String> channels = new ArrayList<>();
        for (Object channel : shadowOf(manager).getNotificationChannels()) {
            NotificationChannel c = (NotificationChannel) channel;
            // Each channel is reduced to id, importance and sound URI, so one string comparison
            // checks all three.
            channels.add(c.getId() + " " + c.getImportance() + " " + c.getSound());
        }
        // Sorted because the manager gives no fixed order.
        Collections.sort(channels);
        // Importance 4 is IMPORTANCE_HIGH. Only the time-elapsed channel has a sound, taken from
        // the app's raw alarm tone.
        assertEquals(Arrays.asList("default_channel_id 4 null", "monitoring_channel_id 4 null",
                "personal_protection_warning_channel_id 4 null",
                "time_elapsed_channel_id 4 android.resource://de.btdalarm.mobile/raw/alarm_tone"), channels);
    }
}
