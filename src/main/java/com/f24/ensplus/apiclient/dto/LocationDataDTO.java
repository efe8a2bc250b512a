package com.f24.ensplus.apiclient.dto;

import androidx.annotation.Keep;

import serialization.JsonField;

@Keep
public class LocationDataDTO {
    @JsonField("locationType")
    private String locationType;

    @JsonField("locationValue")
    private String locationValue;

    /**
     * Boxed Long so the timestamp can be null when no time is set.
     */
    @JsonField("timestamp")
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
