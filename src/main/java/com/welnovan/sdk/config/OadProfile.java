/*
 * Describes the OAD GATT service to the shared profile code: its service and characteristic UUIDs,
 * which characteristics need notifications, and how notifications become request-done broadcasts.
 * Each UUID is built from an eight-character prefix and a fixed suffix. Action names reuse that
 * prefix, and control responses add a two-digit hex command code. This lets getUUIDByAction map
 * any action name back to its characteristic.
 */
package com.welnovan.sdk.config;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import com.welnovan.sdk.logging.BlkiLog;

import java.util.Arrays;
import java.util.UUID;

class OadProfile extends AbstractProfile {

    static final String UUID_SERVICE_PREFIX = "f000ffc0";
    static final String UUID_OAD_IMAGE_IDENTIFY_PREFIX = "f000ffc1";
    static final String UUID_OAD_IMAGE_BLOCK_PREFIX = "f000ffc2";
    static final String UUID_OAD_CONTROL_PREFIX = "f000ffc5";

    static final UUID UUID_SERVICE = newUUIDByPrefix(UUID_SERVICE_PREFIX);
    static final UUID UUID_OAD_IMAGE_IDENTIFY_UUID = newUUIDByPrefix(UUID_OAD_IMAGE_IDENTIFY_PREFIX);
    static final UUID UUID_OAD_IMAGE_BLOCK_UUID = newUUIDByPrefix(UUID_OAD_IMAGE_BLOCK_PREFIX);
    static final UUID UUID_OAD_CONTROL_UUID = newUUIDByPrefix(UUID_OAD_CONTROL_PREFIX);

    /**
     * For example, prefix "f000ffc1" gives "f000ffc1-0451-4000-b000-000000000000".
     */
    protected static UUID newUUIDByPrefix(String uuidPrefix) {
        return UUID.fromString(String.format("%s-0451-4000-b000-000000000000", uuidPrefix));
    }

    /**
     * The codes are two uppercase hex digits, the same form onCharacteristicChanged adds to the
     * control action. A control notification whose first byte is 0x12 gets an action ending in
     * "-12", matching the block transfer response code.
     */
    static final String COMMAND_CONTROL_BLOCK_SIZE = "01";

    static final String COMMAND_CONTROL_START_TRANSFER = "03";

    static final String COMMAND_CONTROL_BLOCK_TRANSFER_RESPONSE = "12";

    static final String COMMAND_CONTROL_ACTIVATE_IMAGE = "04";

    /**
     * One-shot flags, so each characteristic gets a notification action at most once per profile
     * instance.
     */
    private boolean isNotifyNeededImageIdentify = true;
    private boolean isNotifyNeededControl = true;

    @Override
    protected UUID getService() {
        return UUID_SERVICE;
    }

    @Override
    protected UUID getUUIDByAction(String action) {
        // Only the text before the first '-' is used, so "f000ffc5-12" and "f000ffc5" both resolve
        // to the control UUID. An action with no '-' is used whole.
        String[] split = action.split("-");
        return newUUIDByPrefix(split[0]);
    }

    @Override
    protected String[] getCharacteristicUuidPrefixes() {
        return new String[] {
                UUID_OAD_IMAGE_IDENTIFY_PREFIX,
                UUID_OAD_IMAGE_BLOCK_PREFIX,
                UUID_OAD_CONTROL_PREFIX
        };
    }

    /**
     * Returns the identify or control prefix the first time that characteristic is asked about,
     * then null. The block characteristic and unknown UUIDs always get null.
     */
    @Override
    protected String getNotificationAction(UUID characteristic) {
        if (characteristic == null) {
            BlkiLog.error("getNotificationAction: characteristic is null");
            return null;
        }

        String action = null;

        if (characteristic.equals(UUID_OAD_IMAGE_IDENTIFY_UUID) && isNotifyNeededImageIdentify) {
            isNotifyNeededImageIdentify = false;
            action = UUID_OAD_IMAGE_IDENTIFY_PREFIX;
        }

        if (characteristic.equals(UUID_OAD_CONTROL_UUID) && isNotifyNeededControl) {
            isNotifyNeededControl = false;
            action = UUID_OAD_CONTROL_PREFIX;
        }

        BlkiLog.debug("getNotificationAction: %s", action);

        return action;
    }

    @Override
    protected Intent onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications from other services or unlisted characteristics are dropped with null, so
        // no broadcast goes out for them.
        BluetoothGattService service = characteristic.getService();
        if (!service.getUuid().equals(getService())) {
            // ignore this change - not from this service
            return null;
        }

        UUID uuid = characteristic.getUuid();
        if (!hasCharacteristic(uuid)) {
            // ignore this change - not supported here
            return null;
        }

        // An empty value is rejected because the control branch reads response[0].
        byte[] response = characteristic.getValue();
        if (response == null || response.length == 0) {
            BlkiLog.error("onCharacteristicChanged: response is empty");
            return null;
        }

        BlkiLog.debug("onCharacteristicChanged: response=" + Arrays.toString(response));
        BlkiLog.debug("onCharacteristicChanged: response.hex=" + Util.dataToHexString(response));

        Intent intent = new Intent(Welnovan.ACTION_REQUEST_DONE);
        intent.putExtra(Welnovan.EXTRA_REQUEST_TYPE, RequestQueueItem.RQIType.OAD);
        String prefix = getUuidPrefix(uuid);

        switch (prefix) {
            case UUID_OAD_IMAGE_IDENTIFY_PREFIX:
                String action = prefix;
                intent.putExtra(Welnovan.EXTRA_REQUEST_NAME, action);
                BlkiLog.debug("onCharacteristicChanged.action=" + action);
                byte[] data = response;
                intent.putExtra(Welnovan.EXTRA_RESPONSE_DATA, data);
                BlkiLog.debug("onCharacteristicChanged.data=" + Util.dataToHexString(data));
                break;
            case UUID_OAD_CONTROL_PREFIX:
                // The & 0xFF stops sign extension, so byte 0xF0 prints as "F0" and not "FFFFFFF0".
                // A response of 12 00 gives the name "f000ffc5-12" and the data 00.
                action = prefix + "-" + String.format("%02X", response[0] & 0xFF);
                intent.putExtra(Welnovan.EXTRA_REQUEST_NAME, action);
                BlkiLog.debug("onCharacteristicChanged.action=" + action);
                // A one-byte control response carries only its code, so the intent then has no
                // response data extra.
                if (response.length > 1) {
                    data = Arrays.copyOfRange(response, 1, response.length);
                    intent.putExtra(Welnovan.EXTRA_RESPONSE_DATA, data);
                    BlkiLog.debug("onCharacteristicChanged.data=" + Util.dataToHexString(data));
                }
                break;
            // Block characteristic notifications end here too, since only identify and control are
            // handled.
            default:
                BlkiLog.error("onCharacteristicChanged: invalid characteristic=" + prefix);
                return null;
        }

        // The status is BPPSuccess for every intent returned; any result code in the payload is
        // left for the receiver to read.
        WelnovanProfileProtocol.BPPResultCodes status = WelnovanProfileProtocol.BPPResultCodes.BPPSuccess;
        intent.putExtra(Welnovan.EXTRA_RESPONSE_STATUS, status.getResultcode());
        BlkiLog.debug("onCharacteristicChanged.Status=" + status);

        return intent;
    }

    /**
     * Write completions produce no broadcast for this profile.
     */
    @Override
    protected Intent onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        return null;
    }

    @Override
    protected boolean onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        return false;
    }
}
