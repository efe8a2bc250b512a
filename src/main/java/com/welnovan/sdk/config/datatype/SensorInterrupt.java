/*
 * Holds two thresholds and a measurement count, and equals compares the three ints. validate stops
 * at the first failing rule and returns the single constant 0x20000000 rather than ORing separate
 * Validation flags.
 */
package com.welnovan.sdk.config.datatype;

public final class SensorInterrupt extends DataTypeBase {
    private int activeThreshold;
    private int inactiveThreshold;
    private int measureCount;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (! (obj instanceof SensorInterrupt)) {
            return false;
        }

        SensorInterrupt sensorInterrupt = (SensorInterrupt) obj;

        if (this.activeThreshold != sensorInterrupt.getActiveThreshold()) {
            return false;
        }
        if (this.inactiveThreshold != sensorInterrupt.getInactiveThreshold()) {
            return false;
        }
        if (this.measureCount != sensorInterrupt.getMeasureCount()) {
            return false;
        }

        return true;
    }

    public int getActiveThreshold() {
        return activeThreshold;
    }

    public int getInactiveThreshold() {
        return inactiveThreshold;
    }

    public int getMeasureCount() {
        return measureCount;
    }

    public void setActiveThreshold(int activeThreshold) {
        this.activeThreshold = activeThreshold;
    }

    public void setInactiveThreshold(int inactiveThreshold) {
        this.inactiveThreshold = inactiveThreshold;
    }

    public void setMeasureCount(int measureCount) {
        this.measureCount = measureCount;
    }

    @Override
    public int validate() {
        // Any failure gives the same value, so callers cannot tell which rule broke. Each
        // threshold must lie in 0 to 4000, with inactive not above active: active 100 with
        // inactive 200 are both in range but still return 0x20000000.
        if (this.activeThreshold < 0 || this.activeThreshold > 4000) {
            return 0x20000000;
        }
        if (this.inactiveThreshold < 0 || this.inactiveThreshold > 4000) {
            return 0x20000000;
        }
        if (this.inactiveThreshold > this.activeThreshold) {
            return 0x20000000;
        }
        // measureCount is only capped at 10000; a fresh instance with all zeros passes every rule.
        if (this.measureCount > 10000) {
            return 0x20000000;
        }

        return 0;
    }
}
