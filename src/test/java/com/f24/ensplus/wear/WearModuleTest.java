package com.f24.ensplus.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.JsBridge;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.gms.wearable.MessageEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import integration.IntegrationPackage;

/** No watch and no Play services here: the Wearable calls fail, and each call must still end. */
@RunWith(RobolectricTestRunner.class)
public class WearModuleTest {

    private JsBridge bridge;

    @Before
    public void startHost() {
        bridge = JsBridge.start(new ReactApplicationContext(RuntimeEnvironment.getApplication()), new IntegrationPackage());
        JsBridge.clear();
    }

    @After
    public void stopHost() {
        bridge.destroy();
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /** Waits for Play services' client to log the outcome of a call (it runs on its own thread). */
    private static boolean awaitLog(String tag, String text) throws InterruptedException {
        for (int i = 0; i < 500 && !logged(tag, text); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return logged(tag, text);
    }

    @Test
    public void listingWatchesEndsWithoutAnAnswerWhenNoWatchCanBeReached() throws Exception {
        bridge.call("Wear", "getAvailableWatches");

        assertEquals(Collections.emptyList(), JsBridge.take());
        assertTrue(logged("WearModule", "Could not get available watches"));
    }

    @Test
    public void syncSendsTheStateToTheLinkedWatch() throws Exception {
        bridge.call("Wear", "sync", "{\"on\":true}", "{}", "[]", "node-1", "{}");

        assertTrue(awaitLog("WatchSync", "Could not sync watch node-1"));
    }

    @Test
    public void messagesFromTheWatchGoToJs() throws Exception {
        bridge.call("Wear", "subscribeToMessages");
        assertTrue(awaitLog("GoogleApiManager", "not available"));
        MessageEvent event = new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return "/alarm"; }
            public String getSourceNodeId() { return "node-1"; }
            public byte[] getData() { return "SOS".getBytes(); }
        };
        ((WearModule) bridge.getModule("Wear")).onMessageReceived(event);

        assertEquals("[event WatchMessage {\"path\":\"/alarm\",\"data\":\"SOS\"}]", JsBridge.take().toString());
    }

    /** Only Play services delivers watch messages; here the removal can only be seen to reach it. */
    @Test
    public void unsubscribingRemovesTheListenerThroughPlayServices() throws Exception {
        bridge.call("Wear", "subscribeToMessages");
        assertTrue(awaitLog("GoogleApiManager", "not available"));
        ShadowLog.clear();
        bridge.call("Wear", "unsubscribeFromMessages");

        assertTrue(awaitLog("GoogleApiManager", "not available"));
        assertEquals(Collections.emptyList(), JsBridge.take());
    }
}
