package com.welnovan.sdk.info;

import static org.junit.Assert.assertEquals;

import com.welnovan.sdk.discovery.DiscoveryData;

import java.util.Arrays;
import java.util.Collections;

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

    /** A time condition is evaluated against the clock (a whole-day window holds now). */
    @Test
    public void timeConditionIsEvaluated() {
        assertEquals(InfoDataConditionState.TRUE, WelnovanInfo.checkConditionState(
                "{\"sensor\":\"time\",\"from\":\"00:00\",\"to\":\"23:59:59\"}", scanned("welnovan B12345 0123456789AB")));
    }
}
