// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.ble.diagnostics.networks

/** Receives the Wi-Fi networks a device sees, and the flow's status and errors. */
internal interface NetworksListener {
    fun onVisibleNetwork(network: VisibleNetwork)
    fun onError(message: String)
    fun onEvent(status: NetworksFlowStatus)
}
