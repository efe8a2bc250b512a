/*
 * Holds the device's provisioning flag as a diagnostic property answering command 0x0C. setValue
 * decodes a frame whose payload reads as 1 into true, and modifyReport copies the current flag
 * into a report.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log

import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.common.util.ConversionUtils

/**
 * Property that holds value of current API Device provisioning state
 */
internal class Provisioning : DiagnosticProperty {

    var provisioning = false

    override fun getCommand() = 0x0C.toByte()

    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport {
        return report.copy(provisioning = provisioning)
    }

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // Any other payload value, including 0, leaves the flag false.
        provisioning = ConversionUtils.asInt(value.payload) == 1
        Log.d(Provisioning::class.java.simpleName, "Set provisioning to $provisioning")
    }
}
