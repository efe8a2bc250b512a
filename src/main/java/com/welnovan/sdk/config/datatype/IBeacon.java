/*
 * Holds an iBeacon UUID, major, minor and measured power. equals compares all four, with a
 * null-safe UUID check. validate ORs in a Validation flag for a missing UUID, a major or minor
 * outside 0 to 65535, or a measured power outside -127 to 5.
 */
package com.welnovan.sdk.config.datatype;

import java.util.UUID;

public final class IBeacon extends DataTypeBase {
    /**
     * major and minor are ints, which can hold 65535; validate rejects anything outside 0 to
     * 65535, so for example 70000 sets the major flag.
     */
    private int major;
    private short measuredPower;
    private int minor;
    private UUID uuid;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (! (obj instanceof IBeacon)) {
            return false;
        }

        IBeacon iBeacon = (IBeacon) obj;

        if (this.uuid == null) {
            if (iBeacon.getUuid() != null) {
                return false;
            }
        } else if (! this.uuid.equals(iBeacon.getUuid())) {
            return false;
        }
        if (this.major != iBeacon.getMajor()) {
            return false;
        }
        if (this.minor != iBeacon.getMinor()) {
            return false;
        }
        if (this.measuredPower != iBeacon.getMeasuredPower()) {
            return false;
        }

        return true;
    }

    public int getMajor() {
        return major;
    }

    public short getMeasuredPower() {
        return measuredPower;
    }

    public int getMinor() {
        return minor;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMeasuredPower(short measuredPower) {
        this.measuredPower = measuredPower;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public int validate() {
        // A fresh instance fails only the UUID check, since zeros are in range for the other three
        // fields.
        int errors = 0;

        if (this.uuid == null) {
            errors |= Validation.ERROR_IBEACON_UUID;
        }
        if (this.major < 0 || this.major > IBEACON_MAJOR_MINOR_MAX) {
            errors |= Validation.ERROR_IBEACON_MAJOR;
        }
        if (this.minor < 0 || this.minor > IBEACON_MAJOR_MINOR_MAX) {
            errors |= Validation.ERROR_IBEACON_MINOR;
        }
        if (this.measuredPower < TXPOWER_MIN || this.measuredPower > TXPOWER_MAX) {
            errors |= Validation.ERROR_IBEACON_MEASURED_POWER;
        }

        return errors;
    }
}
