/*
 * Checks that MonitoringNotifier is driven only by the shared preferences. The flags and the title
 * are written first, and showNotification then reads them. It posts notification 4 while services
 * are flagged as running and removes it once the preferences are cleared.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.f24.ensplus.multifunction.button.MultifunctionButtonModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import de.btdalarm.mobile.R;
import platform.ValviRoPreferences;

@RunWith(RobolectricTestRunner.class)
public class MonitoringNotifierTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    @Test
    public void listsTheRunningServicesAndIsRemovedWhenNoneRuns() {
        ValviRoPreferences.getPreferencesEditor(app).putBoolean("gps_tracking", true)
                .putBoolean(MultifunctionButtonModule.SHARED_PREF_BUTTON_PRESS_DETECTION_KEY, true)
                .putString("notification_title", "Site A").commit();
        new MonitoringNotifier(app).showNotification();

        // Id 4 is where the notifier posts. The shadow manager returns null for an id with nothing
        // posted, and the last assertion relies on that.
        Notification shown = shadowOf(manager).getNotification(4);
        assertEquals(Arrays.asList("Site A", "Button triggering"),
                Arrays.asList(shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        // Two flags are set, GPS tracking and button detection, so the summary counts 2. The text
        // lines, however, hold exactly the title and the button line.
        assertEquals("2 services running", shown.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT));
        assertEquals(R.drawable.ic_notification, shown.getSmallIcon().getResId());

        ValviRoPreferences.getPreferencesEditor(app).clear().commit();
        new MonitoringNotifier(app).showNotification();
        assertNull(shadowOf(manager).getNotification(4));
    }
}
