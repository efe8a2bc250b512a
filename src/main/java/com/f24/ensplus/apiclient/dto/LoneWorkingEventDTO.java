/*
 * Gson-mapped request body for the lone-worker event endpoint. It carries an event name under
 * valviRoEvent and a uuid.
 */
package com.f24.ensplus.apiclient.dto;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LoneWorkingEventDTO {

    @SerializedName("valviRoEvent")
    private String valviRoEvent;
    @SerializedName("uuid")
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
