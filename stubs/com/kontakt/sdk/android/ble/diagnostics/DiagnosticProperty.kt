// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.ble.diagnostics

import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport

/** One diagnostic value, set from the notification frames that carry its command byte. */
internal interface DiagnosticProperty {
    fun getCommand(): Byte
    fun modifyReport(report: DiagnosticsReport): DiagnosticsReport
    fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator)
}

/** Walks a device's diagnostic properties in order. */
internal class DiagnosticPropertyIterator(private val properties: List<DiagnosticProperty>) : Iterator<DiagnosticProperty> {
    private var index = 0
    override fun hasNext() = index < properties.size
    override fun next() = properties[index++]
}
