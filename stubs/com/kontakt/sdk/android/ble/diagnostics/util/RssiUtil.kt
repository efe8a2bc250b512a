// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.ble.diagnostics.util

object RssiUtil {
    /** RSSI in dBm, sent as a signed byte. */
    @JvmStatic
    fun getIntRssi(value: Byte): Int = value.toInt()
}
