/*
 * Holds a requested connection interval range plus latency and timeout as plain ints. equals
 * compares the four fields one by one, and validate checks them against the inclusive bounds
 * declared in DataTypeBase. validate returns an OR of Validation flags, so zero means every check
 * passed, and several failures can show up together in one result.
 */
package com.welnovan.sdk.config.datatype;

/**
 * All four fields start at 0, so a new instance fails the interval checks (0 < 10) and the timeout
 * check (0 < 100) until the setters are called, while a latency of 0 is already in range.
 */
public final class ConnectionParameter extends DataTypeBase {
    private int intervalMax;
    private int intervalMin;
    private int latency;
    private int timeout;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (! (obj instanceof ConnectionParameter)) {
            return false;
        }

        ConnectionParameter c = (ConnectionParameter) obj;

        if (this.intervalMax != c.getIntervalMax()) {
            return false;
        }
        if (this.intervalMin != c.getIntervalMin()) {
            return false;
        }
        if (this.latency != c.getLatency()) {
            return false;
        }
        if (this.timeout != c.getTimeout()) {
            return false;
        }

        return true;
    }

    public int getIntervalMax() {
        return intervalMax;
    }

    public int getIntervalMin() {
        return intervalMin;
    }

    public int getLatency() {
        return latency;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setIntervalMax(int intervalMax) {
        this.intervalMax = intervalMax;
    }

    public void setIntervalMin(int intervalMin) {
        this.intervalMin = intervalMin;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public int validate() {
        // Each check ORs its flag in rather than returning early; for example intervalMin 5 with
        // latency 500 yields the interval flag and the latency flag together.
        int errors = 0;

        // Both interval bounds share bit 0x400000, so the mask cannot tell which bound failed;
        // a lower bound above the upper bound sets the same bit.
        if (this.intervalMin < CONNECTION_INTERVAL_MIN || this.intervalMin > CONNECTION_INTERVAL_MAX) {
            errors |= Validation.ERROR_CONNECTION_INTERVAL;
        }
        if (this.intervalMax < CONNECTION_INTERVAL_MIN || this.intervalMax > CONNECTION_INTERVAL_MAX) {
            errors |= Validation.ERROR_CONNECTION_INTERVAL;
        }
        if (this.intervalMin > this.intervalMax) {
            errors |= Validation.ERROR_CONNECTION_INTERVAL;
        }
        if (this.latency < CONNECTION_LATENCY_MIN || this.latency > CONNECTION_LATENCY_MAX) {
            errors |= Validation.ERROR_CONNECTION_LATENCY;
        }
        if (this.timeout < CONNECTION_TIMEOUT_MIN || this.timeout > CONNECTION_TIMEOUT_MAX) {
            errors |= Validation.ERROR_CONNECTION_TIMEOUT;
        }

        return errors;
    }
}
