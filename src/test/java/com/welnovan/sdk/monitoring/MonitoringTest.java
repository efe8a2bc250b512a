/*
 * Checks the monitoring path. MonitoringManager.saveWelnovanStats turns scan results into rows in
 * MonitoringDatabase. A run of MonitoringJobService then pushes the pushable rows to a
 * WelnovanCloudServer started by BehindKeyCheck, marks them, and prunes old pushed ones. Saving
 * and the job finish asynchronously, so checks poll with await, and database reads run on another
 * thread through off.
 */
package com.welnovan.sdk.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.welnovan.sdk.BehindKeyCheck;
import com.welnovan.sdk.discovery.DiscoveryData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import welnovancloud.WelnovanCloudServer;

/** Statistics behind the licence check (objects as WelnovanController creates them), pushed to the cloud's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MonitoringTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WelnovanCloudServer server;

    @Before
    public void setUp() throws Exception {
        server = BehindKeyCheck.start(app);
    }

    @After
    public void tearDown() {
        BehindKeyCheck.stop(server);
        MonitoringDatabase.db(app).close(); // one database per test's application
        // Nulling the static field after closing makes the next db call open a new database
        // instead of returning the closed one.
        ReflectionHelpers.setStaticField(MonitoringDatabase.class, "db", null);
    }

    /** A scan result's statistics are saved (an empty result adds nothing), then the job pushes and marks them. */
    @Test
    public void scanStatsAreSavedThenPushed() throws Exception {
        // Saving an empty list first must add no row; the later wait for exactly one pushable row
        // confirms it.
        MonitoringManager.saveWelnovanStats(app, new ArrayList<>());
        // Only id, battery and found date are set, and the row takes its id and battery percentage
        // from them.
        DiscoveryData data = ReflectionHelpers.callConstructor(DiscoveryData.class);
        ReflectionHelpers.callInstanceMethod(data, "setWelnovanId", ClassParameter.from(String.class, "welnovan B12345 0123456789AB"));
        ReflectionHelpers.callInstanceMethod(data, "setBattery", ClassParameter.from(int.class, 87));
        ReflectionHelpers.callInstanceMethod(data, "setDeviceFoundDate", ClassParameter.from(long.class, System.currentTimeMillis()));
        ArrayList<DiscoveryData> scan = new ArrayList<>();
        scan.add(data);
        MonitoringManager.saveWelnovanStats(app, scan);
        WelnovanStatsEntityDao dao = MonitoringDatabase.db(app).welnovanStatsDao();
        // Rows are written asynchronously, so the test waits until exactly one is pushable.
        await(() -> off(dao::getPushableItems).size() == 1);
        WelnovanStatsEntity row = off(dao::getPushableItems).get(0);
        assertEquals("welnovan B12345 0123456789AB", row.welnovanId);
        assertEquals(Integer.valueOf(87), row.batteryPct);

        MonitoringJobService service = Robolectric.setupService(MonitoringJobService.class);
        // The job runs with null parameters; the shadow then reports whether it called jobFinished
        // and whether it asked for a reschedule.
        service.onStartJob(null);
        await(() -> shadowOf(service).getIsJobFinished());
        assertEquals(false, shadowOf(service).getIsRescheduleNeeded());
        // Pushed rows stay in the table but are no longer pushable.
        assertEquals(0, off(dao::getPushableItems).size());
        WelnovanCloudServer.Received pushed = server.received().get(0);
        assertEquals("monitoring/v1/blukiistats", pushed.path);
        assertTrue(pushed.body, pushed.body.contains("\"batteryPct\":87"));
    }

    /** After a push the job deletes pushed rows dated more than two days back; today's row stays. */
    @Test
    public void jobPrunesOldPushedRows() throws Exception {
        long now = System.currentTimeMillis();
        ArrayList<DiscoveryData> scan = new ArrayList<>();
        // One row found three days ago and one found now; with the two-day cut-off, only the
        // recent row survives the job.
        for (long found : new long[]{now - java.util.concurrent.TimeUnit.DAYS.toMillis(3), now}) {
            DiscoveryData data = ReflectionHelpers.callConstructor(DiscoveryData.class);
            ReflectionHelpers.callInstanceMethod(data, "setWelnovanId", ClassParameter.from(String.class, "welnovan B12345 0123456789AB"));
            ReflectionHelpers.callInstanceMethod(data, "setDeviceFoundDate", ClassParameter.from(long.class, found));
            ReflectionHelpers.callInstanceMethod(data, "setBattery", ClassParameter.from(int.class, 87));
            scan.add(data);
        }
        MonitoringManager.saveWelnovanStats(app, scan);
        MonitoringDatabase db = MonitoringDatabase.db(app);
        await(() -> off(db.welnovanStatsDao()::getPushableItems).size() == 2);
        MonitoringJobService service = Robolectric.setupService(MonitoringJobService.class);
        service.onStartJob(null);
        await(() -> shadowOf(service).getIsJobFinished());
        // Reads the date column with plain SQL, so rows that are no longer pushable are counted
        // too; only Util.toDate(now) may remain.
        assertEquals(java.util.List.of(Util.toDate(now)), off(() -> {
            java.util.List<String> dates = new ArrayList<>();
            try (android.database.Cursor rows = db.query("SELECT date FROM WelnovanStatsEntity", null)) {
                while (rows.moveToNext()) dates.add(rows.getString(0));
            }
            return dates;
        }));
    }

    /**
     * Submits the query to a new single-thread executor and blocks for its value; a failure inside
     * comes back wrapped in ExecutionException.
     */
    private static <T> T off(Callable<T> query) throws Exception {
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    /**
     * Unlike BooleanSupplier, a Check may throw, so off can be called inside it.
     */
    private interface Check { boolean ok() throws Exception; }

    /**
     * Up to 200 rounds, each advancing the looper 20 ms and sleeping 10 ms, then a final
     * assertTrue.
     */
    private static void await(Check check) throws Exception {
        for (int i = 0; i < 200 && !check.ok(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(check.ok());
    }
}
