// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.ble.connection

import android.bluetooth.BluetoothGattCharacteristic

/** The services and characteristics found on a connected device; here the diagnostics characteristic. */
class KontaktDeviceServiceStore(val diagnosticsCharacteristic: BluetoothGattCharacteristic?)
