package com.welnovan.sdk.datalog;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DataLogTest {
    /** A scan entry sent as DeviceDiscoveryWorker sends it (by reflection) reaches the listener; none set: dropped. */
    @Test
    public void scanEntryReachesListener() throws Exception {
        WelnovanLogger.getInstance().setOnWelnovanLoggerListener(null);
        WelnovanLogger.getInstance().log("SCAN", "", "AABBCCDDEEFF", null, "0201", -70);
        List<LogData> seen = new ArrayList<>();
        WelnovanLogger.getInstance().setOnWelnovanLoggerListener(seen::add);
        Object logger = Class.forName("com.welnovan.sdk.datalog.WelnovanLogger").getMethod("getInstance").invoke(null);
        Method log = logger.getClass().getDeclaredMethod("log", String.class, String.class, String.class, String.class,
                String.class, int.class);
        log.invoke(logger, "SCAN", "welnovan B12345 0123456789AB", "0123456789AB", null, "0201061AFF", -60);
        assertEquals(1, seen.size());
        assertEquals("welnovan B12345 0123456789AB", seen.get(0).getDeviceName());
        assertEquals(-60, seen.get(0).getRssi());
    }
}
