/*
 * Declares Retrofit calls that set and fetch portal beam images on one path. POST sends
 * form-encoded fields and GET sends query parameters. Each has a Call-returning form and a
 * suspending form, and the suspending POST exposes the raw Response so callers can check status.
 */
package com.kontakt.sdk.android.cloud.api.service

import com.kontakt.sdk.android.common.model.ImageResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface PortalBeamImageService {

    @POST("/portalbeam/image")
    @FormUrlEncoded
    fun setPortalBeamImage(@FieldMap params: Map<String, String>): Call<Void>

    @GET("/portalbeam/image")
    fun getPortalBeamImages(@QueryMap params: Map<String, String>): Call<List<ImageResponse>>

    @POST("/portalbeam/image")
    @FormUrlEncoded
    suspend fun setPortalBeamImageSuspending(@FieldMap params: Map<String, String>): Response<Unit>

    @GET("/portalbeam/image")
    suspend fun getPortalBeamImagesSuspending(@QueryMap params: Map<String, String>): List<ImageResponse>
}
