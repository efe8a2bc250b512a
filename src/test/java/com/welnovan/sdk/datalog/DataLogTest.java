package com.welnovan.sdk.datalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnovan.sdk.logging.BlkiLog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DataLogTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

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

    /** A file logger without a path refuses quietly; one with a path gets the SDK's lines at or above the level. */
    @Test
    public void sdkLineReachesFileLogger() throws Exception {
        Class<?> fileLogger = Class.forName("com.welnovan.sdk.logging.FileLogger");
        ReflectionHelpers.setStaticField(fileLogger, "instance", null);
        BlkiLog.Init.addLogger(BlkiLog.DefaultLoggers.file(""));
        ReflectionHelpers.setStaticField(fileLogger, "instance", null);
        File file = new File(tmp.getRoot(), "logs/sdk.log");
        BlkiLog.Init.addLogger(BlkiLog.DefaultLoggers.file(file.getPath()));
        BlkiLog.Init.setLogLevel(BlkiLog.LogLevel.INFO);
        BlkiLog.Init.setSDKLogLevel(BlkiLog.LogLevel.INFO);
        BlkiLog.Init.enableSDKLog();
        try {
            BlkiLog.debug("below the level");
            BlkiLog.info("scan %d started", 3);
            String expected = "INFO [" + DataLogTest.class.getName() + "] scan 3 started";
            for (int i = 0; i < 100 && !(file.exists() && read(file).contains(expected)); i++) Thread.sleep(20);
            assertTrue(read(file).contains(expected));
            assertFalse(read(file).contains("below the level"));
        } finally {
            BlkiLog.Init.disableSDKLog();
            BlkiLog.Init.setLogLevel(BlkiLog.LogLevel.ERROR);
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
