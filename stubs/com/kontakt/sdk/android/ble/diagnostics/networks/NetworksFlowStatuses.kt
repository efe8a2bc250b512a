// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.ble.diagnostics.networks

/** The networks mode is being switched on. */
internal object EnablingNetworksMode : NetworksFlowStatus()

/** The diagnostics notifications are on; networks arrive next. */
internal object Enabled : NetworksFlowStatus()
