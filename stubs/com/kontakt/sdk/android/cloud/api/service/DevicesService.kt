// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.cloud.api.service

import com.kontakt.sdk.android.cloud.response.paginated.Configs
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Cloud endpoint that checks devices' secure responses and returns their configurations. */
interface DevicesService {
    @POST("/device/secure/sync")
    @FormUrlEncoded
    fun syncSecureResponses(@FieldMap params: Map<String, String>): Call<Configs>

    @POST("/device/secure/sync")
    @FormUrlEncoded
    suspend fun syncSecureResponsesSuspending(@FieldMap params: Map<String, String>): Response<Configs>
}
