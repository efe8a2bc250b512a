// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.common.model

/** Packet kinds a device can filter; each value is one bit of the filtration mask. */
enum class FiltrationItem(val value: Int) {
    KONTAKT_FRAME(0x01), IBEACON(0x02), EDDYSTONE(0x04), MAC_DEVICES(0x08)
}
