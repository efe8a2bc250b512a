/*
 * Profile for the standard Battery Service and its single Battery Level characteristic, handled
 * only through plain reads and writes.
 */
package com.welnovan.sdk.config;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

import java.util.UUID;

class BatteryServiceProfile extends AbstractProfile {

    static final String UUID_SERVICE_PREFIX = "0000180f";
    static final UUID UUID_SERVICE = AbstractProfile.newUUIDByPrefix(UUID_SERVICE_PREFIX);

    static final String UUID_BATTERY_SERVICE_LEVEL_PREFIX = "00002a19";
    static final UUID UUID_BATTERY_SERVICE_LEVEL_UUID = AbstractProfile.newUUIDByPrefix(UUID_BATTERY_SERVICE_LEVEL_PREFIX);

    protected UUID getService() {
        return UUID_SERVICE;
    }

    protected String[] getCharacteristicUuidPrefixes() {
        return new String[] {
                UUID_BATTERY_SERVICE_LEVEL_PREFIX
        };
    }

    /**
     * Returns null, so a changed value on this service never produces an intent; the level is
     * reported through onCharacteristicRead instead.
     */
    protected Intent onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        return null;
    }

    /**
     * Always false, so this profile never reports a descriptor write as successful.
     */
    protected boolean onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        return false;
    }
}
