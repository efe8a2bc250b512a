/*
 * Holds the state reported for a key: a time-sync flag, a mode string and a button-pushed flag,
 * and carries it across an Android Parcel. Its setters and its constructors other than the Parcel
 * one are package-private, so only code in this package can build or change it; apps only read it.
 * Its fields start as not synced, MODE_OFF and not pushed.
 */
package com.welnovan.sdk.discovery;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("UnusedDeclaration")
public final class KeyData implements Parcelable
{
    /**
     * Mode strings that getMode can return; setMode stores whatever string it is given, without
     * checking it against these.
     */
    public static final String MODE_OFF = "OFF";

    public static final String MODE_PAIRING = "PAIRING";

    public static final String MODE_CONVENIENCE = "CONVENIENCE";

    public static final String MODE_SECURE_PREPARED = "SECURE_PREPARED";

    public static final String MODE_SECURE = "SECURE";

    private boolean timeSync = false;

    private String mode = MODE_OFF;

    private boolean buttonPushed = false;

    KeyData()
    {
        super();
    }

    public int describeContents()
    {
        return 0;
    }

    public String getMode()
    {
        return mode;
    }

    public boolean isButtonPushed()
    {
        return buttonPushed;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isTimeSync()
    {
        return timeSync;
    }

    void setButtonPushed(boolean pressed)
    {
        buttonPushed = pressed;
    }

    void setMode(String keyMode)
    {
        mode = keyMode;
    }

    void setTimeSync(boolean timeSync)
    {
        this.timeSync = timeSync;
    }

    /**
     * Writes the fields in the order time sync, mode, button pushed, with each boolean as one byte
     * of 1 or 0; KeyData(Parcel) must read them back in this exact order.
     */
    public void writeToParcel(Parcel parcel, int ii)
    {
        parcel.writeByte((byte) (timeSync ? 1 : 0));
        parcel.writeString(mode);
        parcel.writeByte((byte) (buttonPushed ? 1 : 0));
    }

    /**
     * Copies each field from source; mode is a String, so sharing its reference is enough.
     */
    KeyData(KeyData source)
    {
        timeSync = source.isTimeSync();
        mode = source.getMode();
        buttonPushed = source.isButtonPushed();
    }

    /**
     * Reads in the same order as writeToParcel; any non-zero byte counts as true, and mode comes
     * back null if null was written.
     */
    protected KeyData(Parcel in)
    {
        timeSync = in.readByte() != 0;
        mode = in.readString();
        buttonPushed = in.readByte() != 0;
    }

    public static final Creator<KeyData> CREATOR = new Creator<KeyData>() {
        @Override
        public KeyData createFromParcel(Parcel in)
        {
            return new KeyData(in);
        }

        @Override
        public KeyData[] newArray(int size)
        {
            return new KeyData[size];
        }
    };
}
