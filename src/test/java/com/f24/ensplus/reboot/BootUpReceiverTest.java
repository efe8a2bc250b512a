/*
 * Checks which services BootUpReceiver starts after a reboot, based on what is saved in
 * ValviRoPreferences. The helper clears the started-service queue, delivers BOOT_COMPLETED and
 * turns each started intent into its action plus its beacon-regions extra.
 */
package com.f24.ensplus.reboot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import platform.ValviRoPreferences;

@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> servicesStartedByBoot() {
        // Clears services started by the app at startup, so only the receiver's starts are
        // counted.
        while (shadowOf(app).getNextStartedService() != null) { }
        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // The regions extra prints as null for intents that do not carry it.
            started.add(i.getAction() + " " + i.getStringArrayListExtra("beacon_regions"));
        }
        return started;
    }

    @Test
    public void bootRestoresSavedMonitoringAndTracking() {
        // One saved beacon UUID plus the GPS tracking flag should bring back both services, beacon
        // monitoring first.
        ValviRoPreferences.getPreferencesEditor(app)
                .putStringSet("beacons", Collections.singleton("e2c56db5-dffb-48d2-b060-d0f5a71096e0"))
                .putBoolean("gps_tracking", true).commit();
        assertEquals("[beacon_monitoring [e2c56db5-dffb-48d2-b060-d0f5a71096e0], location_tracking null]",
                servicesStartedByBoot().toString());
    }

    @Test
    public void bootWithNothingSavedStartsNothing() {
        // With no saved beacons or tracking flag the receiver starts nothing.
        assertEquals("[]", servicesStartedByBoot().toString());
    }
}
