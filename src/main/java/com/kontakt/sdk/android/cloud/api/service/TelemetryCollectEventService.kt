/*
 * Declares Retrofit calls that post lists of full or basic telemetry events as the request body to
 * one path. Each event type has a Call-returning form and a suspending form that returns the raw
 * Response, leaving status checks to callers.
 */
package com.kontakt.sdk.android.cloud.api.service

import com.kontakt.sdk.android.common.model.BasicTelemetryCollectEvent
import com.kontakt.sdk.android.common.model.FullTelemetryCollectEvent
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface TelemetryCollectEventService {

    @POST("/event/telemetry")
    fun collectFullTelemetry(@Body data: List<FullTelemetryCollectEvent>): Call<Void>

    @POST("/event/telemetry")
    fun collectBasicTelemetry(@Body data: List<BasicTelemetryCollectEvent>): Call<Void>

    @POST("/event/telemetry")
    suspend fun collectFullTelemetrySuspending(@Body data: List<FullTelemetryCollectEvent>): Response<Unit>

    @POST("/event/telemetry")
    suspend fun collectBasicTelemetrySuspending(@Body data: List<BasicTelemetryCollectEvent>): Response<Unit>
}
