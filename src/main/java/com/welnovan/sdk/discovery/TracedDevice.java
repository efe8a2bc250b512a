/*
 * Records a device's id and signal strength (RSSI), carries them across an Android Parcel, and
 * sorts so that the strongest signal comes first. Like KeyData, it can only be built or changed by
 * code in this package.
 */
package com.welnovan.sdk.discovery;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("UnusedDeclaration")
public class TracedDevice implements Parcelable, Comparable<TracedDevice>
{
    private int id;

    private short rssi;

    TracedDevice()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    public int getId()
    {
        return id;
    }

    public short getRssi()
    {
        return rssi;
    }

    void setId(int id)
    {
        this.id = id;
    }

    void setRssi(short rssi)
    {
        this.rssi = rssi;
    }

    public void writeToParcel(Parcel parcel, int ii)
    {
        parcel.writeInt(id);
        // The short RSSI is widened to a full int here, and TracedDevice(Parcel) casts it back, so
        // the value survives the round trip unchanged.
        parcel.writeInt(rssi);
    }

    TracedDevice(TracedDevice source)
    {
        id = source.getId();
        rssi = source.getRssi();
    }

    /**
     * Compares the other device's RSSI to this one's, giving descending order: with this at -40
     * and the other at -70, compare(-70, -40) is negative, so -40 sorts first. Two devices with
     * equal RSSI compare as 0 whatever their ids.
     */
    public int compareTo(TracedDevice tracedDevice)
    {
        return Integer.compare(tracedDevice.getRssi(), getRssi());
    }

    protected TracedDevice(Parcel in)
    {
        id = in.readInt();
        rssi = (short) in.readInt();
    }

    public static final Creator<TracedDevice> CREATOR = new Creator<TracedDevice>() {
        @Override
        public TracedDevice createFromParcel(Parcel in)
        {
            return new TracedDevice(in);
        }

        @Override
        public TracedDevice[] newArray(int size)
        {
            return new TracedDevice[size];
        }
    };
}
