/*
 * Describes the key device's GATT service for the profile framework: one service and one commands
 * characteristic, with both UUIDs built from short prefixes, plus the command codes that SmartKey
 * joins to the prefix to name its actions. Notification setup for the commands characteristic is
 * requested once per profile instance.
 */
package com.welnovan.sdk.config;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

import com.welnovan.sdk.logging.BlkiLog;

import java.util.UUID;

class SmartKeyProfile extends AbstractProfile {
	static final String UUID_SERVICE_PREFIX = "0000ef00";
    static final UUID UUID_SERVICE = AbstractProfile.newUUIDByPrefix(UUID_SERVICE_PREFIX);
	
	static final String UUID_SMARTKEY_COMMANDS_PREFIX = "0000ef01";
	static final UUID UUID_SMARTKEY_COMMANDS_UUID = AbstractProfile.newUUIDByPrefix(UUID_SMARTKEY_COMMANDS_PREFIX);

	// shortcuts for smartKey commands
	static final String COMMAND_COMMON = "01";
	/**
	 * Command codes are joined to the commands prefix with a dash, e.g. 0000ef01-04 for
	 * authentication.
	 */
	static final String COMMAND_CONFIGURATION_STATE = "02";
	static final String COMMAND_TIME_SYNCHRONIZATION = "03";
	static final String COMMAND_AUTHENTICATION = "04";
	static final String COMMAND_ENCRYPTION_KEY = "05";
	static final String COMMAND_PAIRING_KEY = "06";
	static final String COMMAND_ENCRYPTED_PAIRING_KEY = "07";
	static final String COMMAND_BUTTON = "08";

	/**
	 * Cleared after the first match, so getNotificationAction returns the action only once per
	 * instance.
	 */
	private boolean isNotifyNeeded = true;
	
	@Override
	protected String[] getCharacteristicUuidPrefixes() {
		return new String[] { UUID_SMARTKEY_COMMANDS_PREFIX };
	}

	@Override
	protected String getNotificationAction (UUID uuid) {
		if (uuid == null) {
			BlkiLog.error("getNotificationAction: characteristic is null");
			return null;
		}
		
		String action = null;
		// Any other UUID, and any call after the first match, gives null.
		if (uuid.equals(UUID_SMARTKEY_COMMANDS_UUID) && isNotifyNeeded) {
			isNotifyNeeded = false;
			action = UUID_SMARTKEY_COMMANDS_PREFIX;
		}
		
		BlkiLog.debug("getNotificationAction: " + action);
		return action;
	}

	@Override
	protected UUID getService() {
		return UUID_SERVICE;
	}

	@Override
	protected Intent onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		return null;
	}
	
	@Override
	protected boolean onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		// Returns true only when the base handling succeeds; the check on the commands
		// characteristic only logs.
		if (super.onDescriptorWrite(gatt, descriptor, status)) {
		    UUID characteristicUuid = descriptor.getCharacteristic().getUuid();
		    if (characteristicUuid.equals(UUID_SMARTKEY_COMMANDS_UUID)) {
				BlkiLog.debug("Notifications set for LE_PARAMETER");
		    }
		    return true;
		}
		return false;
	}
}
