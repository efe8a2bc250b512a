/*
 * Carries a single connection interval with latency and timeout. equals compares the three ints,
 * and validate tests each against the same inclusive ranges used for a requested interval range,
 * ORing one Validation flag for each field that fails.
 */
package com.welnovan.sdk.config.datatype;

/**
 * A fresh instance holds zeros, so it fails the interval and timeout checks but passes latency.
 */
public final class CurrentConnectionParameter extends DataTypeBase {
    private int interval;
    private int latency;
    private int timeout;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (! (obj instanceof CurrentConnectionParameter)) {
            return false;
        }

        CurrentConnectionParameter c = (CurrentConnectionParameter) obj;

        if (this.interval != c.getInterval()) {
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

    public int getInterval() {
        return interval;
    }

    public int getLatency() {
        return latency;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public int validate() {
        // Unlike the min/max pair there is no ordering check here, only the range: interval 10 and
        // 4000 both pass, while 9 or 4001 set the interval flag.
        int errors = 0;

        if (this.interval < CONNECTION_INTERVAL_MIN || this.interval > CONNECTION_INTERVAL_MAX) {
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
