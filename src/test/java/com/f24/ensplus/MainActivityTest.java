package com.f24.ensplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JsBridge;
import com.welnovan.sdk.common.WelnovanController;

import org.altbeacon.beacon.BeaconManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import platform.ValviRoPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainActivityTest.App.class)
public class MainActivityTest {
    /** The app, with no SDK controller left by an earlier test of this sandbox. */
    public static class App extends MainApplication {
        @Override
        public void onCreate() {
            ReflectionHelpers.setStaticField(WelnovanController.class, "mInstance", null);
            super.onCreate();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private JsBridge bridge() {
        return ((ReactApplication) app).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getBridge();
    }

    @Test
    public void launchShowsSplashCreatesEachModuleOnceAndScansBeaconsInTheForeground() {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();

        assertEquals(Arrays.asList("ReactNativeBlobUtil", "RNSecureKeyStore", "Notification", "Nfc", "Wear",
                "BackgroundTimer", "LocationUpdater", "ValviRo", "SelfTest", "WakeLock"), bridge().getModuleNames());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(BeaconManager.getInstanceForApplication(app).getScheduledScanJobsEnabled());
    }

    @Test
    public void tagThatLaunchedTheAppReachesJsOnce() throws Exception {
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(NdefRecord.createTextRecord("en", "worker-42")));
        Tag tag = Tag.createMockTag(new byte[]{4, 2}, new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 0L);
        Robolectric.buildActivity(MainActivity.class, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .setType("text/plain").putExtra(NfcAdapter.EXTRA_TAG, tag)).setup();
        for (int i = 0; i < 200 && !ValviRoPreferences.getPreferences(app).contains("discovered_tag_key"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        JsBridge.clear();

        bridge().call("Nfc", "getDiscoveredTag");
        bridge().call("Nfc", "getDiscoveredTag");

        assertEquals("[resolve Nfc.getDiscoveredTag \"worker-42\", resolve Nfc.getDiscoveredTag null]",
                JsBridge.take().toString());
    }
}
