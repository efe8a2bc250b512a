// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.cloud.util

import com.google.gson.JsonParser
import com.kontakt.sdk.android.cloud.exception.KontaktCloudException
import okhttp3.ResponseBody
import retrofit2.Response

object ErrorUtils {
    @JvmStatic
    fun prepareKontaktCloudException(response: Response<*>): KontaktCloudException {
        val message = response.errorBody()?.let { parseErrorMessage(it) } ?: "No error message arrived"
        return KontaktCloudException(message, response.code())
    }

    /** The "message" of a JSON error body, else the body's text; null when it is empty. */
    @JvmStatic
    fun parseErrorMessage(body: ResponseBody): String? {
        val text = body.string().trim()
        if (text.isEmpty()) return null
        return runCatching { JsonParser.parseString(text).asJsonObject.get("message").asString }.getOrDefault(text)
    }
}
