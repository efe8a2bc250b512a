package com.welnovan.sdk.discovery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stores Eddystone data.
 */
@SuppressWarnings({"unused", "CanBeFinal"})
public final class EddystoneData implements Parcelable {
    /**
     * {@link Parcelable.Creator} implementation for the creation of objects of {@link EddystoneData}.
     */
    public static final Creator<EddystoneData> CREATOR = new Creator<EddystoneData>() {
        @Override
        public EddystoneData createFromParcel(Parcel in) {
            return new EddystoneData(in);
        }

        @Override
        public EddystoneData[] newArray(int size) {
            return new EddystoneData[size];
        }
    };

    private String uidNamespace;
    private String uidInstance;
    private String url;
    // MIN_VALUE defaults mark fields not yet read from a frame.
    private short txPower = Short.MIN_VALUE;
    private float activeTime = 0;
    private int battery = Integer.MIN_VALUE;
    private float temperature = Float.MIN_VALUE;
    private long packets = 0;
    private boolean serviceFrameEnabled;

    EddystoneData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets the duration the device has been actively sending packets.
     *
     * @return The time the device has been actively sending packets.
     */
    public float getActiveTime() {
        return activeTime;
    }

    /**
     * Gets the battery level of the device.
     *
     * @return The battery level of the device.
     */
    public int getBattery() {
        return battery;
    }

    /**
     * Gets the number of packets sent by the device.
     *
     * @return The number of packets sent by the device.
     */
    public long getPackets() {
        return packets;
    }

    /**
     * Gets the temperature sensed by the device.
     *
     * @return The temperature sensed by the device.
     */
    public float getTemperature() {
        return temperature;
    }

    /**
     * Gets the txPower configured at the device to be sent within the Eddystone packet.
     *
     * @return The txPower configured at the device.
     */
    public short getTxPower() {
        return txPower;
    }

    /**
     * Gets the instance id of {@link #getUidNamespace()} assigned to the device.
     *
     * @return The instance id of {@link #getUidNamespace()} assigned to the device.
     */
    public String getUidInstance() {
        return uidInstance;
    }

    /**
     * Gets the namespace UID assigned to the device.
     *
     * @return The namespace UID assigned to the device.
     */
    public String getUidNamespace() {
        return uidNamespace;
    }

    /**
     * Gets the URL assigned to the device.
     *
     * @return The URL assigned to the device.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Checks whether the service frame is enabled at the device.
     *
     * @return <code>true</code> if the device sends the service frame.
     */
    boolean isServiceFrameEnabled() {
        return serviceFrameEnabled;
    }

    // ============================
    // package scope
    // ============================
    void setActiveTime(float activeTime) {
        this.activeTime = activeTime;
    }

    void setBattery(int battery) {
        this.battery = battery;
    }

    void setPackets(long packets) {
        this.packets = packets;
    }

    void setServiceFrameEnabled(boolean serviceFrameEnabled) {
        this.serviceFrameEnabled = serviceFrameEnabled;
    }

    void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    void setTxPower(short txPower) {
        this.txPower = txPower;
    }

    void setUidInstance(String uidInstance) {
        this.uidInstance = uidInstance;
    }

    void setUidNamespace(String uidNamespace) {
        this.uidNamespace = uidNamespace;
    }

    void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uidNamespace);
        dest.writeString(uidInstance);
        dest.writeString(url);
        // Boxed through writeValue, so the constructor must read it back with readValue and a
        // Short cast.
        dest.writeValue(txPower);
        dest.writeInt(battery);
        dest.writeFloat(temperature);
        dest.writeLong(packets);
        dest.writeFloat(activeTime);
        dest.writeInt(serviceFrameEnabled ? 1 : 0);
    }

    // Copy constructor; the Strings are shared, which is harmless because they are immutable.
    EddystoneData(EddystoneData data) {
        uidNamespace = data.getUidNamespace();
        uidInstance = data.getUidInstance();
        txPower = data.getTxPower();
        url = data.getUrl();

        battery = data.getBattery();
        temperature = data.getTemperature();
        packets = data.getPackets();
        activeTime = data.getActiveTime();
        serviceFrameEnabled = data.isServiceFrameEnabled();
    }

    @SuppressWarnings("WeakerAccess")
    protected EddystoneData(Parcel in) {
        uidNamespace = in.readString();
        uidInstance = in.readString();
        url = in.readString();
        // Unboxes the Short written by writeValue; a null would throw here.
        txPower = (Short) in.readValue(short.class.getClassLoader());
        battery = in.readInt();
        temperature = in.readFloat();
        packets = in.readLong();
        activeTime = in.readFloat();
        serviceFrameEnabled = in.readInt() != 0;
    }
}
