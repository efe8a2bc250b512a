// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.ble.diagnostics.networks

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

/** Lists the Wi-Fi networks a device sees, from its diagnostics notifications. */
internal interface NetworksPrompter {
    fun start()
    fun close()
    fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic)
    fun onDescriptorWriteSuccess(descriptor: BluetoothGattDescriptor)
    fun onDescriptorWriteFailure(descriptor: BluetoothGattDescriptor)
}
