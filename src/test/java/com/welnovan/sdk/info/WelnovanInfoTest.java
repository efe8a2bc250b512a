/*
 * Checks WelnovanInfo against a WelnovanCloudServer started by BehindKeyCheck. Info data and
 * bundles are fetched from the server once and served again without new requests, and click and
 * violation reports reach the server. The test class is its own listener for all three callback
 * kinds, queueing each answer so next() hands them to the test in arrival order.
 */
package com.welnovan.sdk.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.welnovan.sdk.cloud.WelnovanCloudError;
import com.welnovan.sdk.BehindKeyCheck;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import welnovancloud.WelnovanCloudServer;

/** WelnovanInfo created as WelnovanController creates it, behind the licence check, against the cloud's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WelnovanInfoTest implements WelnovanInfo.OnGetInfoDataListener, WelnovanInfo.OnGetInfoBundlesListener,
        WelnovanInfo.OnReportListener {
    private static final String ID = "welnovan B12345 0123456789AB";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * onGetInfoBundles adds two entries, the cachedOnly flag and then the list, so each bundle
     * request needs two next() calls.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    private WelnovanCloudServer server;

    public void onGetInfoData(List<InfoData> list, boolean cachedOnly) { answers.add(list); }
    public void onGetInfoBundles(List<InfoBundleData> list, boolean cachedOnly) { answers.add(cachedOnly); answers.add(list); }
    public void onReport() { answers.add("reported"); }
    public void onError(WelnovanCloudError error) { answers.add(error); }

    @Before
    public void setUp() throws Exception {
        server = BehindKeyCheck.start(app);
    }

    @After
    public void tearDown() {
        BehindKeyCheck.stop(server);
    }

    @SuppressWarnings("unchecked")
    private <T> T next() throws InterruptedException {
        for (int i = 0; i < 300 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return (T) answers.remove();
    }

    @Test
    public void infoDataAndBundlesComeFromTheCloudThenFromTheCacheAndAreReported() throws Exception {
        // The point lists ID and bundle B1, and bundle B1 embeds the same point, so the bundle's
        // info data leads back to ID.
        String point = "{\"id\":\"P1\",\"infoProviderId\":\"7\",\"blukiis\":[\"" + ID + "\"],\"infoBundleItems\":[{\"id\":\"B1\"}],"
                + "\"outputInfos\":{\"de-de\":{\"type\":\"HTML\",\"url\":\"https://info.example/p1\",\"title\":\"Door\"}}}";
        server.putInfo(ID, "{\"id\":\"" + ID + "\",\"infoPoint\":" + point + "}");
        server.putBundle("B1", "{\"id\":\"B1\",\"infoProviderId\":\"7\",\"infoBundleItems\":[{\"id\":\"P1\",\"infoPoint\":"
                + point + "}],\"outputs\":{\"de-de\":{\"title\":\"House\"}}}");
        WelnovanInfo info = new WelnovanInfo(app);
        // An empty id list is rejected at the call with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> info.getInfoData(Collections.emptyList(), this));

        List<InfoData> data = null;
        // Round 0 goes to the server and round 1 is answered from what round 0 stored: cachedOnly
        // is false, then true.
        for (int round = 0; round < 2; round++) {
            info.getInfoData(Collections.singletonList(ID), this);
            data = next();
            assertEquals(Collections.singletonList(ID), data.get(0).getWelnovanList());
            assertEquals("https://info.example/p1", data.get(0).getOutputDataList().get("de-de").getUrl());
            info.getInfoBundles(data.get(0).getBundleList(), this);
            assertEquals(round == 1, next());
            List<InfoBundleData> bundles = next();
            assertEquals("B1", bundles.get(0).getName());
            assertEquals("House", bundles.get(0).getOutputDataList().get("de-de").getTitle());
            assertEquals(ID, bundles.get(0).getInfoDataList().get(0).getWelnovanList().get(0));
            // One request for info data and one for bundles, both made in round 0; the count is
            // unchanged after round 1.
            assertEquals(2, server.received().size());
        }
        info.reportClick(ID, 1000L, this);
        assertEquals("reported", next());
        info.reportInfoViolation(data.get(0), "de-de", "Ann", "ann@example.org", "wrong door", this);
        assertEquals("reported", next());
        // The click report is the third request and the violation report the fourth; the violation
        // body carries the de-de output URL of the reported info data.
        assertEquals("mobileclient/v1/reportInfoStatistic", server.received().get(2).path);
        assertTrue(server.received().get(3).body, server.received().get(3).body.contains("\"outputInfoUrl\":\"https://info.example/p1\""));
    }
}
