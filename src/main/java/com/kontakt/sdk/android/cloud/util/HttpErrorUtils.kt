/*
 * Turns a Retrofit HttpException into a KontaktCloudException carrying its HTTP code and the
 * parsed error body, or a fallback message. The body is read on the IO dispatcher.
 */
package com.kontakt.sdk.android.cloud.util

import com.kontakt.sdk.android.cloud.exception.KontaktCloudException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun handleHttpError(throwable: HttpException): Nothing =
    withContext(Dispatchers.IO) {
        val errorMessage = throwable.response()?.errorBody()
            ?.let { ErrorUtils.parseErrorMessage(it) }
            ?: "No error message arrived"

        throw KontaktCloudException(
            errorMessage,
            throwable.code()
        )
    }
