/*
 * Holds four short transmit power levels and compares them one by one in equals. validate checks
 * each level on its own against the inclusive range TXPOWER_MIN to TXPOWER_MAX (-127 to 5), with a
 * separate Validation flag per level.
 */
package com.welnovan.sdk.config.datatype;

public final class EddystoneTxPowerLevels extends DataTypeBase {
    private short high;
    private short low;
    private short lowest;
    private short medium;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (! (obj instanceof EddystoneTxPowerLevels)) {
            return false;
        }

        EddystoneTxPowerLevels txPowerLevels = (EddystoneTxPowerLevels) obj;

        // All four levels must match; the order of the comparisons has no effect on the result.
        if (this.lowest != txPowerLevels.getLowest()) {
            return false;
        }
        if (this.low != txPowerLevels.getLow()) {
            return false;
        }
        if (this.medium != txPowerLevels.getMedium()) {
            return false;
        }
        if (this.high != txPowerLevels.getHigh()) {
            return false;
        }

        return true;
    }

    public short getHigh() {
        return high;
    }

    public short getLow() {
        return low;
    }

    public short getLowest() {
        return lowest;
    }

    public short getMedium() {
        return medium;
    }

    public void setHigh(short high) {
        this.high = high;
    }

    public void setLow(short low) {
        this.low = low;
    }

    public void setLowest(short lowest) {
        this.lowest = lowest;
    }

    public void setMedium(short medium) {
        this.medium = medium;
    }

    @Override
    public int validate() {
        // No ordering between the levels is required, so lowest may exceed high; only the range is
        // tested. For example, high 6 sets only the high flag, while a fresh instance with every
        // level at 0 passes.
        int errors = 0;

        if (this.lowest < TXPOWER_MIN || this.lowest > TXPOWER_MAX) {
            errors |= Validation.ERROR_TXPOWER_LOWEST;
        }
        if (this.low < TXPOWER_MIN || this.low > TXPOWER_MAX) {
            errors |= Validation.ERROR_TXPOWER_LOW;
        }
        if (this.medium < TXPOWER_MIN || this.medium > TXPOWER_MAX) {
            errors |= Validation.ERROR_TXPOWER_MEDIUM;
        }
        if (this.high < TXPOWER_MIN || this.high > TXPOWER_MAX) {
            errors |= Validation.ERROR_TXPOWER_HIGH;
        }

        return errors;
    }
}
