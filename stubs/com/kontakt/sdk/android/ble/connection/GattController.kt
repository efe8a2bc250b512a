// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.ble.connection

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import java.util.UUID

/** Writes to a connected device through its BluetoothGatt. */
class GattController(private val gatt: BluetoothGatt) {

    /** Writes [value] to [characteristic]; false when the write could not start. */
    @Suppress("DEPRECATION")
    fun write(characteristic: BluetoothGattCharacteristic, value: ByteArray): Boolean {
        characteristic.value = value
        return gatt.writeCharacteristic(characteristic)
    }

    /** Turns on notifications of [characteristic] and writes its client configuration descriptor. */
    @Suppress("DEPRECATION")
    fun enableNotifications(characteristic: BluetoothGattCharacteristic): Boolean {
        val descriptor = characteristic.getDescriptor(CLIENT_CONFIGURATION) ?: return false
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        return gatt.setCharacteristicNotification(characteristic, true) && gatt.writeDescriptor(descriptor)
    }

    fun close() = gatt.close()

    private companion object {
        val CLIENT_CONFIGURATION: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
