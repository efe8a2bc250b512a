// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.ble.diagnostics

import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.diagnostics.networks.NetworksListener

/**
 * Puts a device into a diagnostics mode: subscribes to the diagnostics characteristic, then writes
 * the mode's command byte to it. The descriptor write's outcome reaches the prompter through GATT.
 */
internal class DiagnosticCharacteristicWriter(
    private val store: KontaktDeviceServiceStore?,
    private val controller: GattController?,
    private val listener: NetworksListener
) {
    private var closed = false

    fun enableDiagnosticsByCommandByte(command: Byte) {
        val characteristic = store?.diagnosticsCharacteristic
        when {
            closed -> listener.onError("Diagnostics writer is closed")
            controller == null || characteristic == null -> listener.onError("No diagnostics characteristic on this device")
            !controller.enableNotifications(characteristic) -> listener.onError("Could not enable diagnostics notifications")
            !controller.write(characteristic, byteArrayOf(command)) -> listener.onError("Could not write diagnostics command")
        }
    }

    fun close() {
        closed = true
    }
}
