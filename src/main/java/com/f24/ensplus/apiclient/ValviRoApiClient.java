/*
 * Retrofit interface that posts one lone-working event and expects no response body.
 */
package com.f24.ensplus.apiclient;

import com.f24.ensplus.apiclient.dto.LoneWorkingEventDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ValviRoApiClient {

    @POST("api/lone-worker-protection/event")
    Call<Void> sendEvent(@Body LoneWorkingEventDTO eventDTO);
}
