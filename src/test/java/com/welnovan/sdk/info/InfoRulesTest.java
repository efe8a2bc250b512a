package com.welnovan.sdk.info;

import static org.junit.Assert.assertEquals;

import com.welnovan.sdk.discovery.DiscoveryData;

import java.util.Arrays;
import java.util.Collections;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InfoRulesTest {

    private static DiscoveryData scanned(String welnovanId) {
        DiscoveryData data = ReflectionHelpers.callConstructor(DiscoveryData.class);
        ReflectionHelpers.callInstanceMethod(data, "setWelnovanId", ClassParameter.from(String.class, welnovanId));
        return data;
    }

    /** The BLE ids the SDK's scans give are kept; scanned codes of other kinds are not. */
    @Test
    public void bleIdsAreExtracted() {
        assertEquals(Collections.singletonList("welnovan B12345 0123456789AB"), WelnovanInfo.extractWelnovanIds(
                Arrays.asList(scanned("welnovan B12345 0123456789AB"), scanned("welnovan CDXXX1 400638133393"))));
    }

    /** Scanned codes: welnovan ids kept, EAN-8/13, PZN-7/8 and UPC-A wrapped as ids, others none; NFC tags of 14 characters. */
    @Test
    public void scannedCodesConvertToIds() {
        String[][] codes = {
                {"x welnovan B12345 0123456789AB", "x welnovan B12345 0123456789AB"},
                {"12345670", "welnovan CHXXX0 XXXXX1234567"},
                {"4006381333931", "welnovan CDXXX1 400638133393"},
                {"-1234567", "welnovan CEXXX7 XXXXXX123456"},
                {"-12345678", "welnovan CFXXX8 XXXXX1234567"},
                {"123456789012", "welnovan CGXXX2 012345678901"},
                {"1234567", null}, {"-123456789", null}, {"12345678a", null}};
        for (String[] code : codes) {
            assertEquals(code[0], code[1], WelnovanInfo.convertBarCodeToWelnovanId(code[0]));
        }
        assertEquals("welnovan TCXX04 A1B2C3D4E5F6", WelnovanInfo.convertNfcToWelnovanId("04a1b2c3d4e5f6"));
        assertEquals(null, WelnovanInfo.convertNfcToWelnovanId("04a1b2c3d4e5"));
    }

    /** A time condition is evaluated against the clock (a whole-day window holds now). */
    @Test
    public void timeConditionIsEvaluated() {
        assertEquals(InfoDataConditionState.TRUE, WelnovanInfo.checkConditionState(
                "{\"sensor\":\"time\",\"from\":\"00:00\",\"to\":\"23:59:59\"}", scanned("welnovan B12345 0123456789AB")));
    }

    /** A window that starts later in the day than it ends spans midnight: it holds 22 hours after its start. */
    @Test
    public void overnightTimeConditionHoldsWithinItsWindow() {
        DateTimeFormatter hms = DateTimeFormat.forPattern("HH:mm:ss");
        DateTime now = new DateTime();
        String condition = "{\"sensor\":\"time\",\"from\":\"" + hms.print(now.plusHours(2))
                + "\",\"to\":\"" + hms.print(now.plusHours(1)) + "\"}";
        assertEquals(InfoDataConditionState.TRUE, WelnovanInfo.checkConditionState(condition, scanned("welnovan B12345 0123456789AB")));
    }
}
