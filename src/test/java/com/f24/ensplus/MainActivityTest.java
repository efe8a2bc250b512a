/*
 * Drives MainActivity under Robolectric with a test application and checks what a launch sets up.
 * It checks the exact list of React modules and the splash dialog that a JS call dismisses. It
 * checks that beacon scan jobs are off in the foreground. It checks that cache and old
 * notification channels are cleared only when the stored version code is below the installed one.
 * It checks NFC foreground dispatch while resumed. Finally, it checks that a tag reaches JS as an
 * event, or, if the tag launched the app, once through getDiscoveredTag.
 */
package com.f24.ensplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platform.ValviRoPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainActivityTest.App.class)
public class MainActivityTest {
    /** The app, with no SDK controller left by an earlier test of this sandbox. */
    public static class App extends MainApplication {
        @Override
        public void onCreate() {
            // The static field is cleared before super.onCreate, so whatever the application's
            // startup does with the controller starts from an empty field.
            ReflectionHelpers.setStaticField(WelnovanController.class, "mInstance", null);
            super.onCreate();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Use this only after an activity is set up, since React has to have started for a current
     * context to exist. The returned test bridge lists module names and lets a test call module
     * methods as JS would.
     */
    private JsBridge bridge() {
        return ((ReactApplication) app).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getBridge();
    }

    @Test
    public void launchShowsSplashUntilJsHidesItCreatesEachModuleOnceAndScansBeaconsInTheForeground() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();

        // The comparison is on the exact list, so a module created twice or registered by two
        // packages would fail it.
        assertEquals(Arrays.asList("ReactNativeBlobUtil", "RNSecureKeyStore", "SplashScreen", "Notification", "Nfc", "Wear",
                "BackgroundTimer", "LocationUpdater", "ValviRo", "SelfTest", "WakeLock"), bridge().getModuleNames());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With the activity in the foreground, the beacon manager is not set to use scheduled scan
        // jobs.
        assertFalse(BeaconManager.getInstanceForApplication(app).getScheduledScanJobsEnabled());
        bridge().call("SplashScreen", "hide");
        // Idling the main looper runs whatever hide queued there, so the dialog is checked after
        // that work.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSecondStartKeepsTheCacheAndAnUpdateDeletesItAndTheOldChannels() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        File cached = new File(app.getCacheDir(), "cached");
        assertTrue(cached.createNewFile());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        notifications.createNotificationChannel(new NotificationChannel("urgent", "Urgent", NotificationManager.IMPORTANCE_HIGH));
        // A plain second launch, with no version change. The file created in the cache and the
        // channel created since must both survive it.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(cached.exists());
        assertNotNull(notifications.getNotificationChannel("urgent"));

        // A stored version of 5 against an installed versionCode of 7 makes this launch count as
        // an update. This is what deletes the cache contents and the channel.
        ValviRoPreferences.getPreferencesEditor(app).putInt("version_code", 5).commit();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 7;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(cached.exists());
        assertNull(notifications.getNotificationChannel("urgent"));
    }

    private static Intent tagRead(Intent intent, String text) {
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(NdefRecord.createTextRecord("en", text)));
        // The bundle at index 0 belongs to the technology at index 0, so the NDEF text message is
        // found in that technology's extras.
        Tag tag = Tag.createMockTag(new byte[]{4, 2}, new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 0L);
        return intent.setAction(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain").putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    @Test
    public void theForegroundDispatchIsOnWhileResumedAndDeliversATagToJs() throws Exception {
        // Without the NFC feature there is no default adapter to shadow, so the feature is
        // switched on before the activity is set up.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
        assertEquals(activity.get(), nfc.getEnabledActivity());
        assertNull(nfc.getDisabledActivity());
        // Pausing must turn the dispatch off for this same activity. Resume turns it on again
        // before the tag arrives.
        activity.pause();
        assertEquals(activity.get(), nfc.getDisabledActivity());
        activity.resume();
        // Drops the messages from setup and the lifecycle steps, so only what the tag produces is
        // compared.
        JsBridge.clear();

        // The NFC service fills the tag into the dispatch's single-top intent.
        activity.newIntent(tagRead(new Intent(shadowOf(nfc.getIntent()).getSavedIntent()), "worker-7"));
        // The tag reaches JS asynchronously. The loop polls up to 200 times, 10 ms apart (about
        // two seconds), idling the main looper and collecting bridge messages until one arrives.
        List<String> toJs = new ArrayList<>();
        for (int i = 0; i < 200 && toJs.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            JsBridge.take().forEach(m -> toJs.add(m.toString()));
        }
        assertEquals("[event NFC_DISCOVERED {\"tag\":\"worker-7\"}]", toJs.toString());
    }

    @Test
    public void tagThatLaunchedTheAppReachesJsOnce() throws Exception {
        Robolectric.buildActivity(MainActivity.class, tagRead(new Intent(), "worker-42")).setup();
        // Waits, with the same 200 by 10 ms bound, until the launch tag is stored under
        // discovered_tag_key in the preferences, which is where getDiscoveredTag reads it.
        for (int i = 0; i < 200 && !ValviRoPreferences.getPreferences(app).contains("discovered_tag_key"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Clears the launch messages so the result holds only the two resolves.
        JsBridge.clear();

        // The first call resolves the stored tag and consumes it, so the second resolves null and
        // a launch tag is delivered once.
        bridge().call("Nfc", "getDiscoveredTag");
        bridge().call("Nfc", "getDiscoveredTag");

        assertEquals("[resolve Nfc.getDiscoveredTag \"worker-42\", resolve Nfc.getDiscoveredTag null]",
                JsBridge.take().toString());
    }
}
