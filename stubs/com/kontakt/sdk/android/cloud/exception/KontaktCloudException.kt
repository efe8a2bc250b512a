// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.cloud.exception

/** A cloud request that failed, with the HTTP status code (or -1 when no response came). */
class KontaktCloudException(message: String?, val code: Int) : Exception(message)
