/*
 * Callbacks a BLE scanner uses to report each advertisement found and a failed scan.
 */
package com.welnovan.sdk.discovery;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

interface BluetoothLeDeviceCallback {
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onScanFailed(Context context);
}
