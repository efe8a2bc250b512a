/*
 * Lists the Wi-Fi security modes a visible network can report, with fromInt mapping device codes 0
 * to 7 onto them in declaration order.
 */
package com.kontakt.sdk.android.ble.diagnostics.networks

/**
 * Diagnostics Visible networks authorization modes
 */
enum class VisibleNetworkAuthorizationMode {
    OPEN, WEP, WPA_PSK, WPA2_PSK, WPA_WPA2_PSK, WPA2_ENTERPRISE, WPA3_PSK, WPA2_WPA3_PSK, UNKNOWN;

    companion object {
        /**
         * Any other code, such as 8 or -1, maps to UNKNOWN.
         */
        fun fromInt(value: Int): VisibleNetworkAuthorizationMode {
            return when (value) {
                0 -> OPEN
                1 -> WEP
                2 -> WPA_PSK
                3 -> WPA2_PSK
                4 -> WPA_WPA2_PSK
                5 -> WPA2_ENTERPRISE
                6 -> WPA3_PSK
                7 -> WPA2_WPA3_PSK
                else -> UNKNOWN
            }
        }
    }
}
