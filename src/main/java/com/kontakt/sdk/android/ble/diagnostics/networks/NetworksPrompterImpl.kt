/*
 * Runs a Wi-Fi network scan over BLE diagnostics. start creates a characteristic writer, reports
 * EnablingNetworksMode and enables diagnostics with command byte 0x00. A successful descriptor
 * write then reports Enabled, and a failed one reports an error. Each later characteristic
 * notification is parsed as a frame whose payload holds RSSI, authorization mode and SSID, and is
 * forwarded to the listener as a VisibleNetwork. close releases the writer and the GATT
 * controller.
 */
package com.kontakt.sdk.android.ble.diagnostics.networks

import android.annotation.TargetApi
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build
import android.util.Log

import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.diagnostics.DiagnosticCharacteristicWriter
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.ble.diagnostics.util.RssiUtil
import com.kontakt.sdk.android.common.util.ConversionUtils

/**
 * Implementation of networks prompter
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
internal class NetworksPrompterImpl(private val listener: NetworksListener,
                                    private val gattController: GattController?,
                                    private val serviceStore: KontaktDeviceServiceStore?) : NetworksPrompter {

    /**
     * Assigned only in start, so calling close before start throws because the property is still
     * uninitialised.
     */
    private lateinit var diagnosticCharacteristicWriter: DiagnosticCharacteristicWriter

    override fun close() {
        diagnosticCharacteristicWriter.close()
        // The controller is nullable, so it is closed only when present.
        gattController?.close()
    }

    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
        val value = characteristic.value ?: return
        // fromRawBytes reads bytes 0 and 1 unconditionally, so shorter values must be dropped
        // here.
        if (value.size < 2) {
            Log.d(TAG, "Ignoring notification frame that is too short")
            return
        }
        val frame = NotificationFrame.fromRawBytes(value)
        // RSSI and authorization mode take the first two payload bytes, so a shorter payload
        // cannot describe a network.
        if (frame.payload.size < 2) {
            Log.d(TAG, "Ignoring notification frame with incomplete payload")
            return
        }
        val rssi = RssiUtil.getIntRssi(frame.payload[0])
        val authorizationMode = VisibleNetworkAuthorizationMode.fromInt(ConversionUtils.asInt(frame.payload[1]))
        // SSID bytes are terminated by the first zero byte
        val ssidEnd = frame.length.coerceIn(2, frame.payload.size)
        // Bytes after the first zero are discarded, and malformed UTF-8 decodes to replacement
        // characters rather than failing.
        val ssid = String(frame.payload.copyOfRange(2, ssidEnd).takeWhile { it.toInt() != 0 }.toByteArray(), charset = Charsets.UTF_8)

        listener.onVisibleNetwork(VisibleNetwork(rssi, authorizationMode, ssid))
    }

    override fun onDescriptorWriteFailure(descriptor: BluetoothGattDescriptor) {
        listener.onError("Error enabling descriptor for diagnostic characteristic")
    }

    override fun onDescriptorWriteSuccess(descriptor: BluetoothGattDescriptor) {
        Log.d(TAG, "Enabled diagnostic characteristics correctly")
        listener.onEvent(Enabled)
    }

    override fun start() {
        diagnosticCharacteristicWriter = DiagnosticCharacteristicWriter(serviceStore, gattController, listener)
        listener.onEvent(EnablingNetworksMode)
        // Enabled is not reported here; it follows later from onDescriptorWriteSuccess.
        diagnosticCharacteristicWriter.enableDiagnosticsByCommandByte(0x00)
    }


    companion object {
        private val TAG = NetworksPrompterImpl::class.java.simpleName
        /**
         * Initialise a NetworksPrompter
         * @param listener Listener that will be handling events from the scanner
         * @param controller Controller responsible for writing commands to a Kontakt.io Device
         * @param store Store of the kontakt device services and characteristics
         * @return NetworksPrompter implementation
         */
        @JvmStatic
        fun newInstance(listener: NetworksListener, controller: GattController?, store: KontaktDeviceServiceStore?): NetworksPrompterImpl {
            return NetworksPrompterImpl(listener, controller, store)
        }
    }
}
