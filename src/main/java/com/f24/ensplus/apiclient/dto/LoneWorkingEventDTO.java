package com.f24.ensplus.apiclient.dto;

import androidx.annotation.Keep;

import serialization.JsonField;

@Keep
public class LoneWorkingEventDTO {

    @JsonField("valviRoEvent")
    private String valviRoEvent;
    /**
     * The identifier is sent as a string exactly as it was set, and no format is checked here.
     */
    @JsonField("uuid")
    private String uuid;

    public String getValviRoEvent() {
        return valviRoEvent;
    }

    public String getUuid() {
        return uuid;
    }

    public void setValviRoEvent(String valviRoEvent) {
        this.valviRoEvent = valviRoEvent;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
