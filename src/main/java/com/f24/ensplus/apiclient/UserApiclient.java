/*
 * Retrofit interface that posts a refresh-token request to the person refresh endpoint and returns
 * the response DTO.
 */
package com.f24.ensplus.apiclient;

import com.f24.ensplus.apiclient.dto.RefreshTokenRequestDTO;
import com.f24.ensplus.apiclient.dto.RefreshTokenResponseDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserApiclient {
    @POST("api/authenticate/person/refresh")
    Call<RefreshTokenResponseDTO> refreshToken(@Body RefreshTokenRequestDTO tokenRequestDTO);
}
