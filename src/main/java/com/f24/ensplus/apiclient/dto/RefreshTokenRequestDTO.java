/*
 * Gson body holding one string under the JSON key "refreshToken"; @Keep stops code shrinking from
 * removing the class, which Gson reads reflectively.
 */
package com.f24.ensplus.apiclient.dto;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class RefreshTokenRequestDTO {
    @SerializedName("refreshToken")
    private String refreshToken;

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
