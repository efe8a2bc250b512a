// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.cloud.api.executor

import com.kontakt.sdk.android.cloud.exception.KontaktCloudException
import com.kontakt.sdk.android.cloud.response.CloudCallback
import com.kontakt.sdk.android.cloud.util.ErrorUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Turns Retrofit's callback into a CloudCallback: 204 gives null, a failure status an exception. */
class CloudCallbackWrapper<T>(private val callback: CloudCallback<T>) : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) = when {
        !response.isSuccessful -> callback.onError(ErrorUtils.prepareKontaktCloudException(response))
        response.code() == 204 -> callback.onSuccess(null)
        else -> callback.onSuccess(response.body())
    }

    override fun onFailure(call: Call<T>, t: Throwable) = callback.onError(KontaktCloudException(t.message, -1))
}
