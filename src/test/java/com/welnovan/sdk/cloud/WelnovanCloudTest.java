/*
 * Checks the cloud facade against a local server: login, role and logout, configuration sync both
 * ways, and the api key clients for secure beacons and statistics. Setup starts the server with
 * one admin user, points the SDK's static base URL at it and stores the api key before creating
 * the facade. Tear-down stops the server and clears the base URL so it does not reach other tests.
 */
package com.welnovan.sdk.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.appspot.blukii_info_app_dev.securebeacon.model.SecureBeacon;
import com.appspot.welnovan_info_app_dev.config.model.WelnovanConfiguration;
import com.appspot.welnovan_info_app_dev.monitoring.model.BlukiiStat;
import com.welnovan.sdk.internal.SdkEnv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welnovancloud.WelnovanCloudServer;

/**
 * The cloud facade behind the licence check, created as WelnovanController creates it, against the
 * cloud's stand-in on this machine. The api key is the one the check would have stored.
 */
@RunWith(RobolectricTestRunner.class)
public class WelnovanCloudTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private WelnovanCloudServer server;
    private WelnovanCloud cloud;

    @Before
    public void setUp() throws Exception {
        server = new WelnovanCloudServer();
        server.addUser("admin@example.org", "secret", "ADMIN");
        SdkEnv.API_BASE_URL = server.apiBaseUrl();
        CloudPreferences.getInstance().setApiKey(app, "stored-key");
        // Created last, once the base URL and api key are in place.
        cloud = new WelnovanCloud(app);
    }

    @After
    public void tearDown() {
        server.stop();
        SdkEnv.API_BASE_URL = null;
    }

    /** Logs in and returns what the listener got: "login" or the error. */
    private String login(String user, String password) throws InterruptedException {
        // Capacity 1: the listener is expected to answer once.
        BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        cloud.setCredentials(user, password);
        cloud.login(new WelnovanCloud.OnLoginListener() {
            @Override
            public void onLogin() {
                result.add("login");
            }

            @Override
            public void onError(WelnovanCloudError error) {
                result.add(error.name());
            }
        });
        // The answer is posted to the main looper, so this idles it every 50 ms for up to 5 s
        // until something arrives.
        for (int i = 0; i < 100 && result.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns null if the listener never answered.
        return result.poll(1, TimeUnit.SECONDS);
    }

    @Test
    public void loginGivesTheUsersRoleAndLogoutEndsTheSession() throws Exception {
        assertEquals("login", login("admin@example.org", "secret"));
        assertTrue(cloud.isAuthenticated());
        assertEquals(WelnovanCloudUserRole.ADMIN, cloud.getUserRole());

        cloud.logout();
        assertFalse(cloud.isAuthenticated());
        // Logout also resets the role.
        assertEquals(WelnovanCloudUserRole.UNKNOWN, cloud.getUserRole());
    }

    @Test
    public void aWrongPasswordIsUnauthorized() throws Exception {
        // The error's enum name is what the helper returns.
        assertEquals("UNAUTHORIZED", login("admin@example.org", "wrong"));
        assertFalse(cloud.isAuthenticated());
    }

    @Test
    public void configurationsSyncedUpComeBackDown() throws Exception {
        login("admin@example.org", "secret");
        WelnovanConfiguration configuration = new WelnovanConfiguration().setId("BLK0001").setDescription("door");
        cloud.syncUp(Collections.singletonList(configuration));

        // Syncs down the id just uploaded, so its description must come back.
        List<WelnovanConfiguration> down = cloud.syncDown(0, true, Arrays.asList("BLK0001"));
        assertEquals("door", down.get(0).getDescription());
    }

    @Test
    public void secureBeaconsAndStatisticsGoThroughTheApiKeyClients() throws Exception {
        server.putSecureBeacon("ENC1", "{\"id\":\"BLK0002\",\"iBeaconMajor\":\"7\",\"iBeaconMinor\":\"9\"}");
        // Only ENC1 is known to the server, so one beacon comes back for two requested.
        List<SecureBeacon> beacons = cloud.getSecureBeacons(Arrays.asList("ENC1", "ENC2"));
        assertEquals(1, beacons.size());
        assertEquals("BLK0002", beacons.get(0).getId());

        ArrayList<BlukiiStat> stats = new ArrayList<>();
        stats.add(new BlukiiStat().setWelnovanId("BLK0002").setBatteryPct(80));
        cloud.monitorWelnovanStats(stats, app);
        // The last request the server received, which should be the stats upload.
        WelnovanCloudServer.Received posted = server.received().get(server.received().size() - 1);
        assertEquals("monitoring/v1/blukiistats", posted.path);
        assertTrue(posted.body.contains("\"batteryPct\":80"));
    }
}
