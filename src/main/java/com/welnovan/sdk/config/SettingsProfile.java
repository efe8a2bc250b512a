/*
 * Describes the settings GATT service and its three parameter characteristics to the profile base
 * class, which asks it for the service UUID and the characteristic prefixes. The UUIDs are built
 * once at class load from their prefix strings, and the command-code strings pick a setting within
 * a characteristic. A notification turns into an action only the first time each characteristic
 * notifies on a given instance. Descriptor writes are passed to the base class and only logged
 * here.
 */
package com.welnovan.sdk.config;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

import com.welnovan.sdk.logging.BlkiLog;

import java.util.UUID;

/**
 * Profile for the settings service and its LE, welnovan and sensor parameter characteristics
 */
class SettingsProfile extends AbstractProfile {

    /**
     * These are assigned in the static block below from the matching prefix strings, so each UUID
     * and its prefix stay in step.
     */
    static final UUID UUID_SERVICE;
    static final String UUID_SERVICE_PREFIX = "0000b000";
    static final UUID UUID_SETTINGS_LE_PARAMETER_UUID;
    static final UUID UUID_SETTINGS_WELNOVAN_PARAMETER_UUID;
    static final UUID UUID_SETTINGS_SENSOR_PARAMETER_UUID;
    static final String UUID_SETTINGS_LE_PARAMETER_PREFIX = "0000b001";
    static final String UUID_SETTINGS_WELNOVAN_PARAMETER_PREFIX = "0000b002";
    static final String UUID_SETTINGS_SENSOR_PARAMETER_PREFIX = "0000b003";
    static final String COMMAND_LE_DELAYED_DISCONNECT = "01";
    static final String COMMAND_LE_INITIAL_ADVERTISING_INTERVAL = "02";
    static final String COMMAND_LE_DELAYED_ADVERTISING_INTERVAL = "03";
    static final String COMMAND_LE_ADVERTISING_UPDATE_DELAY = "04";
    static final String COMMAND_LE_ADVERTISING_CHANNELS = "05";
    static final String COMMAND_LE_DELAYED_CONNECTION_PARAMETER = "06";
    static final String COMMAND_LE_CONNECTION_PARAMETER_DELAY = "07";
    static final String COMMAND_LE_CURRENT_CONNECTION_PARAMETER = "08";
    static final String COMMAND_LE_PAIRING_KEY = "09";
    static final String COMMAND_LE_TXPOWER = "0a";
    static final String COMMAND_LE_LIMITED_ADVERTISING = "0b";
    /**
     * Command codes are scoped per characteristic, so "01" means something different for LE,
     * welnovan and sensor parameters.
     */
    static final String COMMAND_WELNOVAN_SYSTEM_COMMAND = "01";
    static final String COMMAND_WELNOVAN_RESET_COUNTER = "02";
    static final String COMMAND_WELNOVAN_RTC = "03";
    static final String COMMAND_WELNOVAN_LED = "04";
    static final String COMMAND_WELNOVAN_IBEACON_ADVERTISING = "05";
    static final String COMMAND_WELNOVAN_EDDYSTONE_UID = "06";
    static final String COMMAND_WELNOVAN_SMART_BEACON_SETTINGS = "07";
    /**
     * The constants are listed by setting rather than by value: "0e" comes here while "09" to "0d"
     * follow, and no welnovan constant uses "08".
     */
    static final String COMMAND_WELNOVAN_SMART_BEACON_FRAMES = "0e";
    static final String COMMAND_WELNOVAN_SECURE_CONNECT = "09";
    static final String COMMAND_WELNOVAN_EVENT_BEACON = "0b";
    static final String COMMAND_WELNOVAN_BATTERY_TYPE = "0c";
    static final String COMMAND_WELNOVAN_ENERGY_SAVE = "0d";
    static final String COMMAND_WELNOVAN_SECURE_BEACON = "0a";
    /**
     * This is the only code for the sensor characteristic; no sensor codes "01" or "02" are
     * defined.
     */
    static final String COMMAND_SENSOR_TEMPERATURE = "03";

    static {
        UUID_SERVICE = newUUIDByPrefix(UUID_SERVICE_PREFIX);
        UUID_SETTINGS_LE_PARAMETER_UUID = newUUIDByPrefix(UUID_SETTINGS_LE_PARAMETER_PREFIX);
        UUID_SETTINGS_WELNOVAN_PARAMETER_UUID = newUUIDByPrefix(UUID_SETTINGS_WELNOVAN_PARAMETER_PREFIX);
        UUID_SETTINGS_SENSOR_PARAMETER_UUID = newUUIDByPrefix(UUID_SETTINGS_SENSOR_PARAMETER_PREFIX);
    }

    /**
     * There is one flag per characteristic, true at construction and cleared by
     * getNotificationAction on that characteristic's first notification. No method of this class
     * sets them back, so each instance reports at most one action per characteristic.
     */
    private boolean isNotifyNeededLe = true;
    private boolean isNotifyNeededWelnovan = true;
    private boolean isNotifyNeededSensors = true;

    @Override
    protected String[] getCharacteristicUuidPrefixes() {
        return new String[]{UUID_SETTINGS_LE_PARAMETER_PREFIX, UUID_SETTINGS_WELNOVAN_PARAMETER_PREFIX, UUID_SETTINGS_SENSOR_PARAMETER_PREFIX};
    }

    @Override
    protected String getNotificationAction(UUID aCharacteristic) {
        String action = null;
        // A null UUID is logged and yields null, the same result as an unknown characteristic.
        if (aCharacteristic == null) {
            BlkiLog.error("getNotificationAction: characteristic is null");
            return null;
        }
        // The tests are independent, but a UUID can equal only one of the three, so at most one
        // branch fires. For example, the first LE notification returns "0000b001" and clears
        // isNotifyNeededLe, and the next LE notification returns null.
        if (aCharacteristic.equals(UUID_SETTINGS_LE_PARAMETER_UUID) && isNotifyNeededLe) {
            isNotifyNeededLe = false;
            action = UUID_SETTINGS_LE_PARAMETER_PREFIX;
        }
        if (aCharacteristic.equals(UUID_SETTINGS_WELNOVAN_PARAMETER_UUID) && isNotifyNeededWelnovan) {
            isNotifyNeededWelnovan = false;
            action = UUID_SETTINGS_WELNOVAN_PARAMETER_PREFIX;
        }
        if (aCharacteristic.equals(UUID_SETTINGS_SENSOR_PARAMETER_UUID) && isNotifyNeededSensors) {
            isNotifyNeededSensors = false;
            action = UUID_SETTINGS_SENSOR_PARAMETER_PREFIX;
        }
        BlkiLog.debug("getNotificationAction: " + action);
        return action;
    }

    @Override
    protected UUID getService() {
        return UUID_SERVICE;
    }

    @Override
    protected Intent onCharacteristicWrite(BluetoothGatt aGatt, BluetoothGattCharacteristic aCharacteristic, int aStatus) {
        // Writes produce no Intent from this profile, whatever the status.
        return null;
    }

    @Override
    protected boolean onDescriptorWrite(BluetoothGatt aGatt, BluetoothGattDescriptor aDescriptor, int aStatus) {
        // The characteristic is named in the log only when the base class accepts the descriptor
        // write; either way the return value is the base class result.
        if (super.onDescriptorWrite(aGatt, aDescriptor, aStatus)) {
            UUID uuid = aDescriptor.getCharacteristic().getUuid();
            if (uuid.equals(UUID_SETTINGS_LE_PARAMETER_UUID)) {
                BlkiLog.debug("Notifications set for LE_PARAMETER");
            }
            if (uuid.equals(UUID_SETTINGS_WELNOVAN_PARAMETER_UUID)) {
                BlkiLog.debug("Notifications set for WELNOVAN_PARAMETER");
            }
            if (uuid.equals(UUID_SETTINGS_SENSOR_PARAMETER_UUID)) {
                BlkiLog.debug("Notifications set for SENSOR_PARAMETER");
            }
            return true;
        }
        return false;
    }
}
