/*
 * Holds the device's time synchronization flag as a diagnostic property answering command 0x04.
 * setValue stores true only when the payload reads as 1, and modifyReport copies the current flag
 * into a returned report copy.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log

import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.common.util.ConversionUtils

/**
 * Property that holds value of current API Device time synchronization state
 */
internal class TimeSynchronization : DiagnosticProperty {
    var timeSynchronization = false

    override fun getCommand() = 0x04.toByte()
    override fun modifyReport(report: DiagnosticsReport) =
            report.copy(timeSynchronization = timeSynchronization)

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // A payload of 0 or any value other than 1 sets the flag to false.
        timeSynchronization = ConversionUtils.asInt(value.payload) == 1
        Log.d(TimeSynchronization::class.java.simpleName, "Set timeSynchronization to $timeSynchronization")
    }

}
