/*
 * Gson shape holding two strings, "token" and "refreshToken", read and written through these
 * getters and setters; @Keep stops code shrinking from removing the class, which Gson reads
 * reflectively.
 */
package com.f24.ensplus.apiclient.dto;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class RefreshTokenResponseDTO {
    @SerializedName("token")
    private String token;

    @SerializedName("refreshToken")
    private String refreshToken;

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
