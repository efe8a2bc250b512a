/*
 * Posts six notifications one simulated second apart. It then asks the Notification module,
 * through the JS bridge, to keep at most two, and checks which notifications survive.
 */
package app.notification;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import org.robolectric.RuntimeEnvironment;

import com.facebook.react.bridge.JsBridge;
import com.facebook.react.bridge.ReactApplicationContext;
import notification.NotificationPackage;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationTrimmerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);

    private void post(int id) {
        manager.createNotificationChannel(new NotificationChannel("c", "c", NotificationManager.IMPORTANCE_LOW));
        manager.notify(id, new Notification.Builder(context, "c").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        // Advancing the clock one second per post gives each notification its own post time, so
        // the posting order 100, 4, 3, 101, 102, 1 can be read from the post times.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    private Set<Integer> activeIds() {
        Set<Integer> ids = new TreeSet<>();
        for (StatusBarNotification n : manager.getActiveNotifications()) ids.add(n.getId());
        return ids;
    }

    @Test
    public void cancelsTheOldestForeignNotificationsAboveTheLimitAndKeepsItsOwn() throws Exception {
        post(100);
        post(4);
        post(3);
        post(101);
        post(102);
        post(1);

        // Only 100 is cancelled. Ids 1, 3 and 4 are kept as the app's own and are not counted,
        // which leaves 100, 101 and 102 as foreign. Three is above the limit of 2, so the oldest
        // of these, 100, goes. If the own ids were counted, all foreign ones would have had to go.
        JsBridge.start(new ReactApplicationContext(context), new NotificationPackage())
                .call("Notification", "removeNotificationsIfMoreThan", 2);

        assertEquals(new TreeSet<>(Arrays.asList(1, 3, 4, 101, 102)), activeIds());
    }
}
