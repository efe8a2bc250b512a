/*
 * Parcelable snapshot of a beacon's sensor readings: air pressure, light, humidity, temperature,
 * acceleration and magnetism axes, and a trigger switch state. The setters are package-private, so
 * only the discovery package fills an instance; other code reads it through the public getters or
 * receives it as a Parcel. The copy constructor gives each holder its own AxisData objects.
 */
package com.welnovan.sdk.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnovan.sdk.common.CommonState;

public final class BeaconSensorData implements Parcelable {

    /**
     * Unset fields keep these defaults. Float.MIN_VALUE is the smallest positive float, so an
     * unset float reads as a tiny positive number, while an unset int reads as the most negative
     * int.
     */
    private float airPressure = Float.MIN_VALUE;
    private int light = Integer.MIN_VALUE;
    private int humidity = Integer.MIN_VALUE;
    private float temperature = Float.MIN_VALUE;
    private AxisData acceleration;
    private AxisData magnetism;
    private CommonState triggerSwitched = CommonState.UNDEFINED;

    BeaconSensorData() {}

    /**
     * Reads the fields in the same order that writeToParcel writes them; changing the order on one
     * side without the other shifts every later field.
     */
    protected BeaconSensorData(Parcel in) {
        airPressure = in.readFloat();
        light = in.readInt();
        humidity = in.readInt();
        temperature = in.readFloat();
        // A null written by writeValue comes back as null from readValue, so absent axes survive
        // the round trip.
        acceleration = (AxisData) in.readValue(AxisData.class.getClassLoader());
        magnetism = (AxisData) in.readValue(AxisData.class.getClassLoader());
        // valueOf throws if the string does not name a CommonState constant.
        triggerSwitched = CommonState.valueOf(in.readString());
    }

    public static final Creator<BeaconSensorData> CREATOR = new Creator<BeaconSensorData>() {
        @Override
        public BeaconSensorData createFromParcel(Parcel in) {
            return new BeaconSensorData(in);
        }

        @Override
        public BeaconSensorData[] newArray(int size) {
            return new BeaconSensorData[size];
        }
    };

    public AxisData getAcceleration() {
        return acceleration;
    }

    public float getAirPressure() {
        return airPressure;
    }

    public int getHumidity() {
        return humidity;
    }

    public int getLight() {
        return light;
    }

    public AxisData getMagnetism() {
        return magnetism;
    }

    public float getTemperature() {
        return temperature;
    }

    void setAcceleration(AxisData acceleration) {
        this.acceleration = acceleration;
    }

    void setAirPressure(float airPressure) {
        this.airPressure = airPressure;
    }

    void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    void setLight(int light) {
        this.light = light;
    }

    void setMagnetism(AxisData magnetism) {
        this.magnetism = magnetism;
    }

    void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    /**
     * Axis objects are copied rather than shared, so changing the copy's axes does not affect the
     * source.
     */
    BeaconSensorData(BeaconSensorData src) {
        airPressure = src.getAirPressure();
        light = src.getLight();
        humidity = src.getHumidity();
        temperature = src.getTemperature();
        if (src.getAcceleration() != null) {
            acceleration = new AxisData(src.getAcceleration());
        }
        if (src.getMagnetism() != null) {
            magnetism = new AxisData(src.getMagnetism());
        }
        triggerSwitched = src.getTriggerSwitched();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(airPressure);
        dest.writeInt(light);
        dest.writeInt(humidity);
        dest.writeFloat(temperature);
        dest.writeValue(acceleration);
        dest.writeValue(magnetism);
        // triggerSwitched must be non-null here, because toString is called on it.
        dest.writeString(triggerSwitched.toString());
    }

    public CommonState getTriggerSwitched() {
        return triggerSwitched;
    }

    void setTriggerSwitched(CommonState triggerSwitched) {
        this.triggerSwitched = triggerSwitched;
    }
}
