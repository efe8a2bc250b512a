// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.cloud.response

import com.kontakt.sdk.android.cloud.exception.KontaktCloudException

/** Result of an asynchronous cloud request. */
interface CloudCallback<T> {
    fun onSuccess(response: T?)
    fun onError(exception: KontaktCloudException)
}
