/*
 * Maps a sensor type byte to a constant; from returns UNKNOWN both for 0xFF and for any unlisted
 * byte, so it never returns null.
 */
package com.welnovan.sdk.config;

public enum SensorType {

    ACCELEROMETER((byte) 0x00), UNKNOWN((byte) 0xFF);

    byte mType;

    SensorType(byte aType) {
        mType = aType;
    }

    static SensorType from(byte aType) {
        for (SensorType type : SensorType.values()) {
            if (type.getType() == aType)
                return type;
        }
        return UNKNOWN;
    }

    byte getType() {
        return mType;
    }
}
