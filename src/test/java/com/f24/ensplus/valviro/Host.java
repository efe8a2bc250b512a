/*
 * Runs the "ValviRo" module under Robolectric the way the app would, and hands the intents the
 * module sends out to real service instances. Calls go in through the bridge. Each call is
 * followed by settle, which idles the main looper and starts, restarts and destroys services until
 * nothing changes, then drains what reached JS into one log. The headless task service is never
 * run; its start intents are logged as "task EVENT". A test reads the log with take and must call
 * close at its end so no service outlives it.
 */
package com.f24.ensplus.valviro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.facebook.react.bridge.JsBridge;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.btdalarm.mobile.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import features.FeaturesPackage;

/**
 * The part of the host the tests need: the "ValviRo" module as its package creates it, and the
 * services it starts run as Android runs them. JS tasks are recorded as "task EVENT" (the headless
 * task service needs the app's React host, which the start command has).
 */
final class Host {
    final Application app = RuntimeEnvironment.getApplication();
    final JsBridge bridge;
    /**
     * Live service controllers by class, one per service; the map keeps the order in which they
     * were first started.
     */
    final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Entries in arrival order: "task EVENT" for task starts, then whatever the bridge returns
     * after each settle.
     */
    final List<String> log = new ArrayList<>();

    Host() throws Exception {
        // Clears the module's static singleton so each test builds a fresh module instead of
        // reusing one from an earlier test.
        Field instance = ValviRoModule.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JsBridge.clear();
        // Registers the bundled alarm tone with the shadow media player (1000 ms long, no
        // preparation delay) so playing it works under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
                + app.getPackageName() + "/" + R.raw.alarm_tone)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        bridge = JsBridge.start(new ReactApplicationContext(app), new FeaturesPackage());
    }

    /**
     * Calls a module method through the bridge and settles, so whatever the call starts is already
     * running when it returns.
     */
    void call(String method, Object... args) throws Exception {
        bridge.call("ValviRo", method, args);
        settle();
    }

    /**
     * Advances the main looper in steps of at most one second and settles after each, so timers
     * and the services they start interleave as on a device; 2500 ms runs as 1000, 1000 and 500.
     */
    void passTime(long millis) {
        for (long t = 0; t < millis; t += 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, millis - t)));
            settle();
        }
    }

    /** Runs the main looper and the started services; logs what went to JS and tasks. */
    void settle() {
        ShadowApplication shadow = shadowOf(app);
        // Up to 20 rounds; a round that starts no service and sees no service stop itself ends the
        // loop early.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean any = false;
            Intent intent;
            while ((intent = shadow.getNextStartedService()) != null) {
                any = true;
                Class<?> type = classOf(intent);
                if (type == ValviRoEventTaskService.class) {
                    log.add("task " + intent.getStringExtra("lone_worker_event"));
                    continue;
                }
                ServiceController<? extends Service> controller = services.get(type);
                if (controller == null) {
                    // The first start of a class creates the service; later starts reuse it with
                    // the new intent, as Android delivers a further start to a running service.
                    controller = Robolectric.buildService(type.asSubclass(Service.class), intent).create();
                    services.put(type, controller);
                } else {
                    controller.withIntent(intent);
                }
                // The round number serves as the start id.
                controller.startCommand(0, round);
            }
            // Stops after the starts queued before them, as Android handles them in order.
            while ((intent = shadow.getNextStoppedService()) != null) {
                ServiceController<? extends Service> running = services.remove(classOf(intent));
                if (running != null) running.destroy();
            }
            // Iterates over a copy so entries can be removed while looping.
            for (Map.Entry<Class<?>, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
                if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                    services.remove(e.getKey()).destroy();
                    any = true;
                }
            }
            if (!any) break;
        }
        // JS messages are collected only once, after all rounds.
        for (JsBridge.ToJs toJs : JsBridge.take()) log.add(toJs.toString());
    }

    /** Ends the services still running (so no listener outlives its test). */
    void close() {
        for (ServiceController<? extends Service> running : services.values()) running.destroy();
        services.clear();
    }

    /**
     * Returns the log so far and empties it, so each assertion sees only what happened since the
     * previous take.
     */
    List<String> take() {
        List<String> all = new ArrayList<>(log);
        log.clear();
        return all;
    }

    /**
     * Returns null when no active notification has this id.
     */
    StatusBarNotification notification(int id) {
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (n.getId() == id) return n;
        }
        return null;
    }

    /**
     * Resolves the service class from the intent's component; a class that cannot be loaded fails
     * the test with IllegalStateException.
     */
    private Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
