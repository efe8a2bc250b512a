// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.common.model

/** A device configuration with the secure response the device gave for it. */
data class Config(val uniqueId: String?, val secureResponse: String?, val secureResponseTime: Long)
