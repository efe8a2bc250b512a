/*
 * Checks diagnostics parsing in two ways. A networks prompter turns notification frames into
 * visible Wi-Fi networks, and diagnostic properties fill a report from the frames carrying their
 * command byte. Frames are built as raw bytes and pushed through a plain characteristic, as a
 * device notification would deliver them.
 */
package com.kontakt.sdk.android

import android.bluetooth.BluetoothGattCharacteristic
import com.kontakt.sdk.android.ble.diagnostics.DiagnosticPropertyIterator
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.ble.diagnostics.Provisioning
import com.kontakt.sdk.android.ble.diagnostics.TimeSynchronization
import com.kontakt.sdk.android.ble.diagnostics.networks.EnablingNetworksMode
import com.kontakt.sdk.android.ble.diagnostics.networks.NetworksFlowStatus
import com.kontakt.sdk.android.ble.diagnostics.networks.NetworksListener
import com.kontakt.sdk.android.ble.diagnostics.networks.NetworksPrompterImpl
import com.kontakt.sdk.android.ble.diagnostics.networks.VisibleNetwork
import com.kontakt.sdk.android.ble.diagnostics.networks.VisibleNetworkAuthorizationMode.OPEN
import com.kontakt.sdk.android.ble.diagnostics.networks.VisibleNetworkAuthorizationMode.WPA2_PSK
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KontaktDiagnosticsTest {

    /** A networks frame: payload length, command 0x00, RSSI, authorization mode, SSID (+ padding). */
    private fun frame(rssi: Int, mode: Int, ssid: String, padding: Int = 0): ByteArray {
        // For "Café" with padding 3 the payload is 2 + 5 UTF-8 bytes + 3 zeros = 10, so the frame
        // is 12 bytes starting with 10.
        val payload = byteArrayOf(rssi.toByte(), mode.toByte()) + ssid.toByteArray() + ByteArray(padding)
        return byteArrayOf(payload.size.toByte(), 0x00) + payload
    }

    @Suppress("DEPRECATION")
    @Test
    fun listsTheWifiNetworksOfTheNotificationFrames() {
        val networks = mutableListOf<VisibleNetwork>()
        val events = mutableListOf<Any>()
        // The listener collects networks into one list, and status events and errors into another,
        // so their order can be asserted.
        val prompter = NetworksPrompterImpl.newInstance(object : NetworksListener {
            override fun onVisibleNetwork(network: VisibleNetwork) { networks += network }
            override fun onError(message: String) { events += message }
            override fun onEvent(status: NetworksFlowStatus) { events += status }
        }, null, null)
        prompter.start()
        val characteristic = BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0)
        // The third frame has a one-byte payload, too short for a network, and must add none.
        for (value in listOf(frame(-61, 3, "Office-5G"), frame(-80, 0, "Café", padding = 3), byteArrayOf(1, 0, 1))) {
            characteristic.value = value
            prompter.onCharacteristicChanged(characteristic)
        }
        prompter.close()

        // The events are the enabling status followed by the message that no diagnostics
        // characteristic exists.
        assertEquals(listOf(EnablingNetworksMode, "No diagnostics characteristic on this device"), events)
        // Mode 3 must read as WPA2_PSK and 0 as OPEN, and the trailing zero padding must not end
        // up in the SSID.
        assertEquals(listOf(VisibleNetwork(-61, WPA2_PSK, "Office-5G"), VisibleNetwork(-80, OPEN, "Café")), networks)
    }

    @Test
    fun reportsProvisioningAndTimeSynchronizationFromTheirFrames() {
        val properties = listOf(Provisioning(), TimeSynchronization())
        val iterator = DiagnosticPropertyIterator(properties)
        val frames = listOf(byteArrayOf(1, 0x0C, 1), byteArrayOf(1, 0x04, 2)).map { NotificationFrame.fromRawBytes(it) }
        // Each property takes only the frames whose command byte equals its own command.
        for (property in properties) frames.filter { it.commandByte == property.getCommand() }.forEach { property.setValue(it, iterator) }

        // Starting from an empty report, each property in turn applies its value.
        val report = properties.fold(DiagnosticsReport()) { r, p -> p.modifyReport(r) }

        assertEquals(DiagnosticsReport(provisioning = true, timeSynchronization = false), report)
    }
}
