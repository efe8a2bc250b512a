/*
 * Gson-mapped request body for location updates, with the location type, the location value and a
 * timestamp serialized under the same names as the fields.
 */
package com.f24.ensplus.apiclient.dto;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LocationDataDTO {
    @SerializedName("locationType")
    private String locationType;

    @SerializedName("locationValue")
    private String locationValue;

    /**
     * A boxed Long, so an unset timestamp stays null instead of 0, and Gson leaves null fields out
     * of the JSON by default.
     */
    @SerializedName("timestamp")
    private Long timestamp;

    public String getLocationType() {
        return locationType;
    }

    public String getLocationValue() {
        return locationValue;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public void setLocationValue(String locationValue) {
        this.locationValue = locationValue;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
