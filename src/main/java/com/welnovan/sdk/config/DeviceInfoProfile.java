/*
 * Describes the standard Bluetooth Device Information service (0x180A) to AbstractProfile: its
 * service UUID plus the prefixes of the firmware revision (0x2A26), hardware revision (0x2A27) and
 * manufacturer name (0x2A29) characteristics. Change notifications yield no Intent, and descriptor
 * writes return false.
 */
package com.welnovan.sdk.config;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

import java.util.UUID;

class DeviceInfoProfile extends AbstractProfile {


	/** Service and Character Definitions **/
	static final String UUID_SERVICE_PREFIX = "0000180a";
	/**
	 * Full UUIDs are built from these eight-digit prefixes by the inherited newUUIDByPrefix().
	 */
	static final UUID UUID_SERVICE = newUUIDByPrefix(UUID_SERVICE_PREFIX);

	static final String UUID_DEVICEINFO_FIRMWARE_REVISION_PREFIX = "00002a26";
	static final String UUID_DEVICEINFO_HARDWARE_REVISION_PREFIX = "00002a27";
	static final String UUID_DEVICEINFO_MANUFACTURE_NAME_PREFIX = "00002a29";
	static final UUID UUID_DEVICEINFO_FIRMWARE_REVISION_UUID = newUUIDByPrefix(UUID_DEVICEINFO_FIRMWARE_REVISION_PREFIX);
	static final UUID UUID_DEVICEINFO_HARDWARE_REVISION_UUID = newUUIDByPrefix(UUID_DEVICEINFO_HARDWARE_REVISION_PREFIX);
	static final UUID UUID_DEVICEINFO_MANUFACTURE_NAME_UUID = newUUIDByPrefix(UUID_DEVICEINFO_MANUFACTURE_NAME_PREFIX);


	 @Override
	protected Intent onCharacteristicChanged(BluetoothGatt gatt,
											 BluetoothGattCharacteristic characteristic) {
		// notifications of this profile are not handled
		return null;
	}

	/**
	 * Called when the last BluetoothGattDescriptor is written
	 */
	@Override
	protected boolean onDescriptorWrite(BluetoothGatt gatt,
										BluetoothGattDescriptor descriptor, int status) {
		return false;
	}

	@Override
	protected UUID getService() {
		return UUID_SERVICE;
	}

	@Override
	protected String[] getCharacteristicUuidPrefixes() {
		// A new array is built on each call, so a caller that changes it leaves the profile
		// unaffected.
		return new String[] {UUID_DEVICEINFO_FIRMWARE_REVISION_PREFIX, UUID_DEVICEINFO_HARDWARE_REVISION_PREFIX, UUID_DEVICEINFO_MANUFACTURE_NAME_PREFIX};
	}
	
}
