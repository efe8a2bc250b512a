/*
 * Checks the "Wear" module's watch lookup, sync and message forwarding against ShadowWearable. The
 * shadow holds paired watches, records what is delivered to them and can send messages in. Before
 * each test the shadow is reset and a fresh bridge is started; after each test the bridge is
 * destroyed.
 */
package com.f24.ensplus.wear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.JsBridge;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import integration.IntegrationPackage;
import start.ShadowWearable;

/** The "Wear" jobs on the start's stand-in for Play services and the paired watches. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWearable.class)
public class WearModuleTest {

    private JsBridge bridge;

    @Before
    public void startHost() {
        ShadowWearable.reset();
        bridge = JsBridge.start(new ReactApplicationContext(RuntimeEnvironment.getApplication()), new IntegrationPackage());
        // Drops anything the module sent while starting, so a test sees only what its own calls
        // cause.
        JsBridge.clear();
    }

    @After
    public void stopHost() {
        bridge.destroy();
    }

    /**
     * Idles the main looper first so callbacks and events posted to it have reached the bridge.
     */
    private static List<JsBridge.ToJs> take() {
        shadowOf(Looper.getMainLooper()).idle();
        return JsBridge.take();
    }

    @Test
    public void listsTheWatchWithTheAppSyncsItAndPassesItsMessagesWhileSubscribed() throws Exception {
        ShadowWearable.pair("w1", "Pixel Watch", true);
        ShadowWearable.pair("w2", "Old Watch", false);
        ShadowWearable.pair("w3", "Galaxy Watch", true);
        // w2 lacks the app (false) and w3 is out of reach, so only w1 may be listed.
        ShadowWearable.away("w3");

        bridge.call("Wear", "getAvailableWatches");
        assertEquals("[callback Wear.getAvailableWatches [[{\"displayName\":\"Pixel Watch\",\"id\":\"w1\"}]]]", take().toString());

        // The arguments are state, config, beacon settings, the target watch id and features; all
        // but the id go to w1 on "/sync" as strings inside one JSON object.
        bridge.call("Wear", "sync", "{\"on\":true}", "{}", "[]", "w1", "{}");
        String sync = "w1 /sync {\"state\":\"{\\\"on\\\":true}\",\"config\":\"{}\",\"beaconSettings\":\"[]\",\"features\":\"{}\"}";
        assertEquals(List.of(sync), ShadowWearable.delivered());

        // Messages reach JS only between subscribe and unsubscribe.
        ShadowWearable.message("/alarm", "SOS".getBytes());
        assertEquals(Collections.emptyList(), take());
        bridge.call("Wear", "subscribeToMessages");
        ShadowWearable.message("/alarm", "SOS".getBytes());
        assertEquals("[event WatchMessage {\"path\":\"/alarm\",\"data\":\"SOS\"}]", take().toString());
        bridge.call("Wear", "unsubscribeFromMessages");
        ShadowWearable.message("/alarm", "SOS".getBytes());
        assertEquals(Collections.emptyList(), take());
    }

    @Test
    public void aFailedWatchLookupAnswersWithNoWatches() throws Exception {
        ShadowWearable.pair("w1", "Pixel Watch", true);
        // The lookup fails, and the callback still answers, with an empty list.
        ShadowWearable.unavailable();

        bridge.call("Wear", "getAvailableWatches");
        assertEquals("[callback Wear.getAvailableWatches [[]]]", take().toString());
    }
}
