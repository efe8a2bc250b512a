/*
 * Checks LowPassFilter's in-place smoothing and TimeUnits.minutesToMillis on a result beyond the
 * int range.
 */
package platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LowPassFilterTest {

    @Test
    public void movesOneTenthTowardTheInputInPlace() {
        float[] first = {10f, -20f, 0f};
        assertSame(first, LowPassFilter.lowPassFilter(first, null));
        float[] state = {0f, 0f, 5f};
        assertSame(state, LowPassFilter.lowPassFilter(first, state));
        // Each element becomes state + 0.1 × (input − state): 0 + 1 = 1, 0 − 2 = −2, 5 − 0.5 =
        // 4.5.
        assertArrayEquals(new float[] {1f, -2f, 4.5f}, state, 1e-6f);
    }

    @Test
    public void minutesToMillisDoesNotOverflowInt() {
        // 40,000 × 60,000 = 2,400,000,000, which exceeds Integer.MAX_VALUE (2,147,483,647).
        assertEquals(2_400_000_000L, TimeUnits.minutesToMillis(40_000));
    }
}
