package com.kontakt.sdk.android.ble.diagnostics.networks

/**
 * Description of a visible Wi-Fi network
 * @param rssi Signal power of the network
 * @param authorizationMode Security mode of the visible network
 * @param ssid Service Set IDentifier (name of a network)
 */
data class VisibleNetwork(val rssi: Int, val authorizationMode: VisibleNetworkAuthorizationMode, val ssid: String)
