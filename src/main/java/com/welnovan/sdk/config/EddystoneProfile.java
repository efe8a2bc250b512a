/*
 * Describes a config service with nine characteristics whose UUIDs share one suffix and differ
 * only in their first eight hex digits. The class hides the inherited newUUIDByPrefix() with a
 * version that appends that suffix, so both the constants here and getUUIDByAction() use it.
 * Change notifications yield no Intent, and descriptor writes return false.
 */
package com.welnovan.sdk.config;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

import java.util.UUID;

class EddystoneProfile extends AbstractProfile {

	/** Service and Character Definitions **/
	static final String UUID_SERVICE_PREFIX = "ee0c2080";
	static final UUID UUID_SERVICE = newUUIDByPrefix(UUID_SERVICE_PREFIX);

	static final String UUID_EDDYSTONE_LOCK_STATE_PREFIX = "ee0c2081";
	static final String UUID_EDDYSTONE_LOCK_PREFIX = "ee0c2082";
	static final String UUID_EDDYSTONE_UNLOCK_PREFIX = "ee0c2083";
	static final String UUID_EDDYSTONE_URI_DATA_PREFIX = "ee0c2084";
	static final String UUID_EDDYSTONE_FLAGS_PREFIX = "ee0c2085";
	static final String UUID_EDDYSTONE_TXPOWER_LEVELS_PREFIX = "ee0c2086";
	static final String UUID_EDDYSTONE_TXPOWER_MODE_PREFIX = "ee0c2087";
	static final String UUID_EDDYSTONE_BEACON_PERIOD_PREFIX = "ee0c2088";
	static final String UUID_EDDYSTONE_RESET_PREFIX = "ee0c2089";

	/**
	 * These use this class's newUUIDByPrefix(), since an unqualified static call resolves to the
	 * declaration here before the inherited one.
	 */
	static final UUID UUID_EDDYSTONE_LOCK_STATE_UUID = newUUIDByPrefix(UUID_EDDYSTONE_LOCK_STATE_PREFIX);
	static final UUID UUID_EDDYSTONE_LOCK_UUID = newUUIDByPrefix(UUID_EDDYSTONE_LOCK_PREFIX);
	static final UUID UUID_EDDYSTONE_UNLOCK_UUID = newUUIDByPrefix(UUID_EDDYSTONE_UNLOCK_PREFIX);
	static final UUID UUID_EDDYSTONE_URI_DATA_UUID = newUUIDByPrefix(UUID_EDDYSTONE_URI_DATA_PREFIX);
	static final UUID UUID_EDDYSTONE_FLAGS_UUID = newUUIDByPrefix(UUID_EDDYSTONE_FLAGS_PREFIX);
	static final UUID UUID_EDDYSTONE_TXPOWER_LEVELS_UUID = newUUIDByPrefix(UUID_EDDYSTONE_TXPOWER_LEVELS_PREFIX);
	static final UUID UUID_EDDYSTONE_TXPOWER_MODE_UUID = newUUIDByPrefix(UUID_EDDYSTONE_TXPOWER_MODE_PREFIX);
	static final UUID UUID_EDDYSTONE_BEACON_PERIOD_UUID = newUUIDByPrefix(UUID_EDDYSTONE_BEACON_PERIOD_PREFIX);
	static final UUID UUID_EDDYSTONE_RESET_UUID = newUUIDByPrefix(UUID_EDDYSTONE_RESET_PREFIX);

	/*
	 * Builds a full UUID from the given prefix and the Eddystone config base
	 */
	protected static UUID newUUIDByPrefix(String uuidPrefix) {
		// Example: prefix ee0c2084 gives ee0c2084-8786-40ba-ab96-99b91ac981d8; a non-hex prefix
		// makes UUID.fromString() throw IllegalArgumentException.
		String uuid = String.format("%s-8786-40ba-ab96-99b91ac981d8",uuidPrefix);
		return UUID.fromString(uuid);
	}

	/**
	 * Rebuilds the UUID from only the text before the first hyphen of the action string, so the
	 * rest of the action is replaced by this profile's suffix; an action without a hyphen is used
	 * whole as the prefix.
	 */
	@Override
	protected UUID getUUIDByAction(String action) {
		String[] uuidParts = action.split("-");
		return newUUIDByPrefix(uuidParts[0]);
	}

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
		return new String[] {
				UUID_EDDYSTONE_LOCK_STATE_PREFIX,
				UUID_EDDYSTONE_LOCK_PREFIX,
				UUID_EDDYSTONE_UNLOCK_PREFIX,
				UUID_EDDYSTONE_URI_DATA_PREFIX,
				UUID_EDDYSTONE_FLAGS_PREFIX,
				UUID_EDDYSTONE_TXPOWER_LEVELS_PREFIX,
				UUID_EDDYSTONE_TXPOWER_MODE_PREFIX,
				UUID_EDDYSTONE_BEACON_PERIOD_PREFIX,
				UUID_EDDYSTONE_RESET_PREFIX
		};
	}
	
}
