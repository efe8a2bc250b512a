// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.ble.diagnostics.report

/** Diagnostic state of a device, filled in property by property. */
data class DiagnosticsReport(val provisioning: Boolean = false, val timeSynchronization: Boolean = false)
