/*
 * Checks that the "WakeLock" module's wakeUp takes a wake lock only when the screen is not
 * interactive, and releases it after five seconds. The shadow power manager records the latest
 * wake lock taken, which the test inspects.
 */
package com.f24.ensplus.wakelock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.PowerManager;

import com.facebook.react.bridge.JsBridge;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import utilities.UtilitiesPackage;

@RunWith(RobolectricTestRunner.class)
public class WakeLockModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wakeUpTurnsTheScreenOnForFiveSecondsOnlyWhenItIsOff() throws Exception {
        JsBridge bridge = JsBridge.start(new ReactApplicationContext(app), new UtilitiesPackage());
        bridge.call("WakeLock", "wakeUp");
        // The screen starts out interactive, so no wake lock is taken at all.
        assertNull(ShadowPowerManager.getLatestWakeLock());

        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        bridge.call("WakeLock", "wakeUp");
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // 5001 ms is just past the five seconds the lock is held for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5001));
        assertFalse(lock.isHeld());
    }
}
