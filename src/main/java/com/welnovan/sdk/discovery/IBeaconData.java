package com.welnovan.sdk.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * Stores iBeacon data.
 */
@SuppressWarnings({"unused", "CanBeFinal"})
public final class IBeaconData implements Parcelable {
    /**
     * {@link Parcelable.Creator} implementation for the creation of objects of {@link IBeaconData}.
     */
    public static final Creator<IBeaconData> CREATOR = new Creator<IBeaconData>() {
        @Override
        public IBeaconData createFromParcel(Parcel in) {
            return new IBeaconData(in);
        }

        @Override
        public IBeaconData[] newArray(int size) {
            return new IBeaconData[size];
        }
    };
    private UUID uuid;
    // MIN_VALUE means major, minor or measured power has not been set.
    private int major = Integer.MIN_VALUE;
    private int minor = Integer.MIN_VALUE;
    private short measuredPower = Short.MIN_VALUE;

    IBeaconData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets the major part of the iBeacon.
     *
     * @return The major part of the iBeacon.
     */
    public int getMajor() {
        return major;
    }

    /**
     * Gets the measured power of the iBeacon.
     *
     * @return The measured power of the iBeacon.
     */
    @SuppressWarnings("WeakerAccess")
    public short getMeasuredPower() {
        return measuredPower;
    }

    /**
     * Gets the minor part of the iBeacon.
     *
     * @return The minor part of the iBeacon.
     */
    public int getMinor() {
        return minor;
    }

    public UUID getUuid() {
        return uuid;
    }

    // ============================
    // package scope
    // ============================
    void setMajor(int major) {
        this.major = major;
    }

    void setMeasuredPower(short measuredPower) {
        this.measuredPower = measuredPower;
    }

    void setMinor(int minor) {
        this.minor = minor;
    }

    void setUuid(UUID uuid) {
        this.uuid = uuid;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // UUID is written with writeValue as a Serializable, so the read side casts it back.
        dest.writeValue(uuid);
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeValue(measuredPower);
    }

    IBeaconData(IBeaconData data) {
        this.uuid = data.getUuid();
        this.major = data.getMajor();
        this.minor = data.getMinor();
        this.measuredPower = data.getMeasuredPower();
    }

    @SuppressWarnings("WeakerAccess")
    protected IBeaconData(Parcel in) {
        uuid = (UUID) in.readValue(UUID.class.getClassLoader());
        major = in.readInt();
        minor = in.readInt();
        // A null here would throw while unboxing the Short.
        measuredPower = (Short) in.readValue(short.class.getClassLoader());
    }

}
