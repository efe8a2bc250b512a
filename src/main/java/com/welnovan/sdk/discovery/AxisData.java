/*
 * Holds one three-axis sensor sample as ints and carries it across a Parcel, writing and reading
 * x, y and z in that same order.
 */
package com.welnovan.sdk.discovery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Three axis values of a sensor reading (acceleration, magnetism); Integer.MIN_VALUE marks an
 * axis as unset.
 */
public final class AxisData implements Parcelable {

    /**
     * Stays Integer.MIN_VALUE until set, so an axis that was never filled differs from a reading
     * of zero.
     */
    private int x = Integer.MIN_VALUE;
    private int y = Integer.MIN_VALUE;
    private int z = Integer.MIN_VALUE;

    public AxisData() {}

    public AxisData(AxisData src) {
        x = src.getX();
        y = src.getY();
        z = src.getZ();
    }

    /**
     * Field read order must match writeToParcel.
     */
    protected AxisData(Parcel in) {
        x = in.readInt();
        y = in.readInt();
        z = in.readInt();
    }

    /**
     * Android rebuilds parcelled instances through this public static field, which must be named
     * CREATOR.
     */
    public static final Creator<AxisData> CREATOR = new Creator<AxisData>() {
        @Override
        public AxisData createFromParcel(Parcel in) {
            return new AxisData(in);
        }

        @Override
        public AxisData[] newArray(int size) {
            return new AxisData[size];
        }
    };

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setZ(int z) {
        this.z = z;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(z);
    }
}
