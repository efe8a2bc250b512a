/*
 * Maps a GATT service's characteristics to request queue items, and turns Android GATT callbacks
 * into ACTION_REQUEST_DONE intents. Subclasses supply the service UUID and the eight-hex-digit
 * characteristic prefixes. Each callback handler first checks that the characteristic belongs to
 * that service and prefix list, and returns null otherwise, so every profile can be offered the
 * same callback. Actions are strings of the form "prefix" or "prefix-cmd": createRequest builds
 * outgoing items from them, and getRequestName rebuilds the same kind of name for results. BPP
 * commands are framed by BPPRequest on the way out and parsed by BPPResponse when a notification
 * arrives.
 */
package com.welnovan.sdk.config;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

import com.welnovan.sdk.logging.BlkiLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

abstract class AbstractProfile {

    /**
     * The default is an empty list, so hasCharacteristic is false for every characteristic until a
     * subclass overrides this.
     */
    protected String[] getCharacteristicUuidPrefixes() { return new String[]{}; }

    /**
     * Expands a first UUID group onto the Bluetooth base UUID, e.g. "0000180f" gives
     * 0000180f-0000-1000-8000-00805f9b34fb; a prefix that is not eight hex digits makes
     * UUID.fromString throw.
     */
    static UUID newUUIDByPrefix(String prefix) {
        return UUID.fromString(String.format("%s-0000-1000-8000-00805f9b34fb", prefix));
    }

    /**
     * Null by default, so the service checks in the callbacks reject every characteristic, because
     * a real service UUID never equals null.
     */
    protected UUID getService() {
        return null;
    }

    /**
     * Keeps only the text before the first dash, so "0000abcd-05" and "0000abcd" both map to the
     * same characteristic UUID.
     */
    protected UUID getUUIDByAction(String action) {
        return newUUIDByPrefix(action.split("-")[0]);
    }

    /**
     * UUID.toString is lowercase, so the prefixes from getCharacteristicUuidPrefixes must be
     * lowercase to match.
     */
    protected String getUuidPrefix(UUID uuid) {
        return uuid.toString().split("-")[0];
    }

    /**
     * This is the descriptor that onDescriptorWrite checks when confirming that notifications were
     * enabled.
     */
    protected UUID getDescriptorUuid() {
        return newUUIDByPrefix("00002902");
    }

    /**
     * Runtime subclass name, used only in log lines.
     */
    protected String getId() {
        return AbstractProfile.this.getClass().getSimpleName();
    }

    boolean hasCharacteristic(UUID uuid) {
        String characteristicUuidPrefix = getUuidPrefix(uuid);
        return hasCharacteristic(characteristicUuidPrefix);
    }

    /**
     * Null by default, which makes enableNotifications add no ENABLE_NOTIFICATION item; a subclass
     * returns non-null for characteristics whose answers arrive as notifications.
     */
    protected String getNotificationAction(UUID uuid) {
        return null;
    }

    /**
     * Parses a notification as a BPP response and reports it as a finished request. Returns null
     * when the characteristic is not this profile's, the value is empty, or the packet fails to
     * parse.
     */
    protected Intent onCharacteristicChanged(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic) {
        UUID service = characteristic.getService().getUuid();
        if (!service.equals(getService())) {
            return null;
        }
        UUID characteristicUuid = characteristic.getUuid();
        if (!this.hasCharacteristic(characteristicUuid)) {
            return null;
        }
        byte [] response = characteristic.getValue();
        // A null or empty value has no command byte, so it is dropped before parsing.
        if ((response == null) || (response.length == 0)) {
            BlkiLog.error("onCharacteristicChanged: response is empty");
            return null;
        }
        BlkiLog.debug("onCharacteristicChanged: response=" + Arrays.toString(response));
        BlkiLog.debug("onCharacteristicChanged: response.hex=" + Util.dataToHexString(response));
        // BPPResponse leaves cmd, result and type null for packets shorter than 2 bytes or with an
        // invalid command byte, so such packets are logged and dropped here.
        BPPResponse bppResponse = new BPPResponse(service, characteristicUuid, response);
        if ((bppResponse.cmd == null) || (bppResponse.result == null) || (bppResponse.type == null)) {
            BlkiLog.error("onCharacteristicChanged: response could not be parsed");
            return null;
        }
        Intent intent = new Intent(Welnovan.ACTION_REQUEST_DONE);
        // The name uses the command's low four bits, which never equal 0xff, so it always has a
        // suffix; e.g. command byte 0x45 on 0000abcd-… gives "0000abcd-05".
        String action = this.getRequestName(characteristicUuid, bppResponse.cmd.getPlain_cmd_value());
        intent.putExtra(Welnovan.EXTRA_REQUEST_NAME, action);
        BlkiLog.debug("onCharacteristicChanged.action="+action);
        // Data is attached only when the packet is longer than two bytes, so receivers must handle
        // this extra being absent.
        if (bppResponse.data != null) {
            intent.putExtra(Welnovan.EXTRA_RESPONSE_DATA, bppResponse.data);
            BlkiLog.debug("onCharacteristicChanged.data="+Util.dataToHexString(bppResponse.data));
        }
        // The status is the result code decoded from byte 1 of the packet.
        intent.putExtra(Welnovan.EXTRA_RESPONSE_STATUS,
                bppResponse.result.code.getResultcode());
        // The type comes from the top two bits of the command byte; an unknown value is still put
        // in the intent and is only logged as an error.
        RequestQueueItem.RQIType type = RequestQueueItem.RQIType.fromBPPReadWrite(bppResponse.type.rw);
        if (type.equals(RequestQueueItem.RQIType.UNKNOWN)) {
            BlkiLog.error("onCharacteristicChanged.error: invalid read/write type");
        } else {
            BlkiLog.debug("onCharacteristicChanged.type=%s", type.name());
        }
        intent.putExtra(Welnovan.EXTRA_REQUEST_TYPE, type);
        BlkiLog.debug("onCharacteristicChanged.Status=" + bppResponse.result.code.getResultcode());
        return intent;
    }

    /**
     * Reports a completed characteristic read with the raw, unparsed value; any GATT status other
     * than success becomes BPPReadNotAvailable.
     */
    protected Intent onCharacteristicRead(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic,
                                      int status) {
        UUID service = characteristic.getService().getUuid();
        if (!service.equals(getService())) {
            return null;
        }
        UUID characteristicUuid = characteristic.getUuid();
        if (!this.hasCharacteristic(characteristicUuid)) {
            return null;
        }
        Intent intent = new Intent(Welnovan.ACTION_REQUEST_DONE);
        // 0xff means "no command", so the name is the bare prefix, matching an action created
        // without a command suffix.
        String action = this.getRequestName(characteristicUuid, (byte)0xff);
        intent.putExtra(Welnovan.EXTRA_REQUEST_NAME, action);
        BlkiLog.debug("onCharacteristicRead.action="+action);
        intent.putExtra(Welnovan.EXTRA_RESPONSE_DATA, characteristic.getValue());
        BlkiLog.debug("onCharacteristicRead.data="+Util.dataToHexString(characteristic.getValue()));

        intent.putExtra(Welnovan.EXTRA_REQUEST_TYPE,
                RequestQueueItem.RQIType.READ_CHARACTERISTIC);
        WelnovanProfileProtocol.BPPResultCodes code;

        if (status == BluetoothGatt.GATT_SUCCESS) {
            code = WelnovanProfileProtocol.BPPResultCodes.BPPSuccess;
        } else {
            code = WelnovanProfileProtocol.BPPResultCodes.BPPReadNotAvailable;
        }
        intent.putExtra(Welnovan.EXTRA_RESPONSE_STATUS,
                code.getResultcode());
        BlkiLog.debug("onCharacteristicRead.Status=" + status);
        return intent;
    }

    /**
     * Same as onCharacteristicRead, but for writes: a failed status maps to BPPWriteNotAvailable
     * and the request type is WRITE_CHARACTERISTIC.
     */
    protected Intent onCharacteristicWrite(BluetoothGatt gatt,
                                       BluetoothGattCharacteristic characteristic,
                                       int status) {
        UUID service = characteristic.getService().getUuid();
        if (!service.equals(getService())) {
            return null;
        }
        UUID characteristicUuid = characteristic.getUuid();
        if (!this.hasCharacteristic(characteristicUuid)) {
            return null;
        }
        Intent intent = new Intent(Welnovan.ACTION_REQUEST_DONE);
        String action = this.getRequestName(characteristicUuid, (byte)0xff);
        intent.putExtra(Welnovan.EXTRA_REQUEST_NAME, action);
        BlkiLog.debug("onCharacteristicWrite.action="+action);
        intent.putExtra(Welnovan.EXTRA_RESPONSE_DATA, characteristic.getValue());
        BlkiLog.debug("onCharacteristicWrite.data="+ Util.dataToHexString(characteristic.getValue()));

        intent.putExtra(Welnovan.EXTRA_REQUEST_TYPE,
                RequestQueueItem.RQIType.WRITE_CHARACTERISTIC);
        WelnovanProfileProtocol.BPPResultCodes code;

        if (status == BluetoothGatt.GATT_SUCCESS) {
            code = WelnovanProfileProtocol.BPPResultCodes.BPPSuccess;
        } else {
            code = WelnovanProfileProtocol.BPPResultCodes.BPPWriteNotAvailable;
        }
        intent.putExtra(Welnovan.EXTRA_RESPONSE_STATUS,
                code.getResultcode());
        BlkiLog.debug("onCharacteristicWrite.Status=" + status);
        return intent;
    }

    /**
     * Returns true only for the descriptor from getDescriptorUuid written with status 0 and the
     * notification-enable value; writes to any other descriptor return false without a log line.
     */
    protected boolean onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (descriptor.getUuid().equals(getDescriptorUuid())) {
            if (status == 0 && (descriptor.getValue() == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                return true;
            } else {
                BlkiLog.error("onDescriptorWrite failed for %s (%s)", getId(), descriptor.getCharacteristic().getUuid());
                return false;
            }
        }
        return false;
    }

    /**
     * Exact string match against the subclass list, so "0000ABCD" would not match "0000abcd".
     */
    boolean hasCharacteristic(String characteristicUuid) {
        List<String> characteristicUuidPrefixes =
                Arrays.asList(getCharacteristicUuidPrefixes());

        if (characteristicUuidPrefixes.contains(characteristicUuid)) {
            BlkiLog.debug("hasCharacteristic: " + getId());
            return true;
        } else {
            return false;
        }
    }

    /*
    this method will return either null (action not supported by this profile) or a list with 1-2 requests:
    one for notifications, and one for the actual action
     */
    List<RequestQueueItem> createRequest(String action,
                                            byte [] data,
                                            RequestQueueItem.RQIType type,
                                            String instanceId) {
        List<RequestQueueItem> retVal;
        // The characteristic comes from the action's prefix alone; a prefix missing from
        // getCharacteristicUuidPrefixes is not rejected here.
        UUID characteristic = getUUIDByAction(action);
        if (characteristic == null) {
            return null;
        }
        retVal = new ArrayList<>();

        // Plain GATT operations pass the caller's data and type through unchanged as a single
        // item.
        if (type.equals(RequestQueueItem.RQIType.READ_CHARACTERISTIC) ||
            type.equals(RequestQueueItem.RQIType.WRITE_CHARACTERISTIC) ||
            type.equals(RequestQueueItem.RQIType.READ_RSSI)            ||
            type.equals(RequestQueueItem.RQIType.REQUEST_MTU)          ||
            type.equals(RequestQueueItem.RQIType.REQUEST_CONNECTION_PRIORITY)) {

            RequestQueueItem request = new RequestQueueItem(getService(),
                    characteristic,
                    action,
                    data,
                    type,
                    instanceId);
            BlkiLog.debug("createRequest: action=" + request.getAction());
            BlkiLog.debug("createRequest: request.type=" + request.getType().toString());
            if (data != null) {
                BlkiLog.debug("createRequest: request=" + Arrays.toString(request.getData()));
                BlkiLog.debug("createRequest: request hex=" + Util.dataToHexString(request.getData()));
            }
            retVal.add(request);

        } else if (type.equals(RequestQueueItem.RQIType.READ_BPP) ||
                  type.equals(RequestQueueItem.RQIType.WRITE_BPP)) {

            // The notification item is queued before the command so that notifications are on when
            // the device answers, because BPP answers come back through onCharacteristicChanged.
            enableNotifications(retVal, characteristic, action, instanceId);
            // Requires an action of the form "prefix-hex": without a dash, items[1] throws. For
            // example, "0000abcd-45" yields 0x45.
            byte bppCommand = getCommandByte(action);

            // 0xff marks an unsupported command, and the whole list is discarded, including any
            // notification item already added.
            if (bppCommand != (byte) 0xff) {

                BPPCommand command = new BPPCommand(getService(), characteristic, bppCommand);
                BPPRequest bppRequest;
                // Writes always ask for a response; reads carry no payload.
                if (type.equals(RequestQueueItem.RQIType.WRITE_BPP)) {
                    bppRequest = BPPRequest.write(data, command, true);
                } else {
                    bppRequest = BPPRequest.read(command);
                }
                // A BPP read is still sent as a characteristic write, because the read/write flag
                // travels inside the framed first byte.
                RequestQueueItem request = new RequestQueueItem(getService(),
                        characteristic,
                        action,
                        bppRequest.dataRepresentation(),
                        RequestQueueItem.RQIType.WRITE_CHARACTERISTIC,
                        instanceId);
                BlkiLog.debug("createRequest: action=" + request.getAction());
                BlkiLog.debug("createRequest: request.type=" + request.getType().toString());
                if (data != null) {
                    BlkiLog.debug("createRequest: request=" + Arrays.toString(request.getData()));
                    BlkiLog.debug("createRequest: request hex=" + Util.dataToHexString(request.getData()));
                }
                retVal.add(request);
            } else {
                BlkiLog.error("createRequest: not supported BPP command: " + action);
                retVal = null;
            }
        } else if (type.equals(RequestQueueItem.RQIType.OAD)) {
            // OAD data is sent unframed as a plain write, placed after the notification item if
            // the subclass asks for one.
            enableNotifications(retVal, characteristic, action, instanceId);
            RequestQueueItem request = new RequestQueueItem(getService(),
                    characteristic,
                    action,
                    data,
                    RequestQueueItem.RQIType.WRITE_CHARACTERISTIC,
                    instanceId);
            BlkiLog.debug("createRequest: action=" + request.getAction());
            BlkiLog.debug("createRequest: request.type=" + request.getType().toString());
            if (data != null) {
                BlkiLog.debug("createRequest: request=" + Arrays.toString(request.getData()));
                BlkiLog.debug("createRequest: request hex=" + Util.dataToHexString(request.getData()));
            }
            retVal.add(request);
        } else {
            // Other types, such as ENABLE_NOTIFICATION or UNKNOWN, are refused with null, the same
            // result as an unsupported action.
            BlkiLog.error("createRequest: not supported type: " + type.toString());
            return null;
        }

        return retVal;
    }

    /**
     * Appends an ENABLE_NOTIFICATION item with no data for the same characteristic and action when
     * getNotificationAction is non-null; the returned text is only logged.
     */
    private void enableNotifications(List<RequestQueueItem> requests, UUID characteristic, String action, String instanceId) {
        String notificationInfo = getNotificationAction(characteristic);
        if (notificationInfo != null) {
            RequestQueueItem notificationRequest = new RequestQueueItem(getService(),
                    characteristic,
                    action,
                    null,
                    RequestQueueItem.RQIType.ENABLE_NOTIFICATION,
                    instanceId);
            BlkiLog.debug("createRequest: notification for: %s", notificationInfo);
            requests.add(notificationRequest);
        }
    }

    /**
     * Only the first byte returned by Util.stringToHexData is used.
     */
    private byte getCommandByte(String action) {
        String [] items = action.split("-");
        String bppCommandStr = items[1];
        return Util.stringToHexData(bppCommandStr)[0];
    }

    /**
     * Builds the name sent back in EXTRA_REQUEST_NAME: the first UUID group, plus a two-digit
     * lowercase hex suffix unless the value is 0xff.
     */
    private String getRequestName(UUID uuid, byte value) {
        String uuidString = uuid.toString().split("-")[0];

        // Masking with 0xff turns the signed byte into 0..255, so the format never sees a negative
        // value; e.g. (byte)0x85 prints "85".
        if ((value & 0xff) != 0xff) {
            return uuidString + "-" + String.format("%02x", value & 0xff);
        } else {
            return uuidString;
        }
    }
}
