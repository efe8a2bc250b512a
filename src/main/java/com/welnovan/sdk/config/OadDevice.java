/*
 * Runs an over-the-air firmware image update on a Bluetooth LE device on top of the Welnovan
 * request queue. The entry points are prepareDevice, identifyImage, transferImage and
 * activateImage, and each queues a named request through doRequest. When a request completes, an
 * ACTION_REQUEST_DONE intent reaches onRequestDone. That method maps the request name to an action
 * group, and onStepFinished hands it to that group's handler, which reports to the
 * OadResponseListener through onResponse or onError. MTU and connection-priority results arrive
 * through overridden callbacks that rebuild them as the same kind of intent, so the preparation
 * chain treats them like any other finished request.
 */
package com.welnovan.sdk.config;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;

import com.welnovan.sdk.logging.BlkiLog;

import java.util.List;

final class OadDevice extends Welnovan {

    /**
     * Request names; onRequestDone matches them to choose an action group, and the MTU and
     * priority callbacks reuse the two REQUEST_* names.
     */
    final static String ACTION_ACTIVATE_IMAGE = "f000ffc5-04";
    final static String ACTION_IDENTIFY_IMAGE = "f000ffc1";
    final static String ACTION_TRANSFER_IMAGE_START = "f000ffc5-03";
    final static String ACTION_TRANSFER_IMAGE_BLOCK_REQUEST = "f000ffc2";
    final static String ACTION_TRANSFER_IMAGE_BLOCK_RESPONSE = "f000ffc5-12";
    final static String ACTION_PREPARE_DEVICE_BLOCK_SIZE = "f000ffc5-01";
    final static String ACTION_PREPARE_DEVICE_REQUEST_CONNECTION_PRIORITY = "f000ffc5-ACTION_REQUEST_CONNECTION_PRIORITY";
    final static String ACTION_PREPARE_DEVICE_REQUEST_MTU = "f000ffc5-ACTION_REQUEST_MTU";

    /**
     * Group names serve only as routing keys in onStepFinished, except the prepare group, which
     * also starts doPrepareDeviceStep.
     */
    final static String ACTION_GROUP_PREPARE_DEVICE = "ACTION_GROUP_PREPARE_DEVICE";
    final static String ACTION_GROUP_ACTIVATE_IMAGE = "ACTION_GROUP_ACTIVATE_IMAGE";
    final static String ACTION_GROUP_TRANSFER_IMAGE = "ACTION_GROUP_TRANSFER_IMAGE";
    final static String ACTION_GROUP_IDENTIFY_IMAGE = "ACTION_GROUP_IDENTIFY_IMAGE";

    /**
     * Handed to the listener in place of a block number when the device reports status 14.
     */
    final static int BLOCKNUMBER_FINISHED = -1;
    private final static int MTU_SIZE = 0xff;

    /**
     * Receives the result or error of every stage; it is set once in the constructor.
     */
    private OadResponseListener mOadResponseListener;

    OadDevice(
            Context context
            , BluetoothDevice device
            , OadResponseListener oadResponseListener
    ) {
        super(context, device);

        mOadResponseListener = oadResponseListener;
    }

    void activateImage() {
        BlkiLog.debug("activateImage");

        byte[] bytes = Util.stringToHexData(OadProfile.COMMAND_CONTROL_ACTIVATE_IMAGE);
        doRequest(OadDevice.ACTION_ACTIVATE_IMAGE, bytes, RequestQueueItem.RQIType.OAD);
    }

    /**
     * A small state machine in which prevAction names the request that just finished and chooses
     * the next one. Each request's completion returns here through onRequestDone and
     * onStepFinished with that request's name, so the chain runs MTU, then priority, then block
     * size, and a nonzero resultCode at any step ends in an error.
     */
    void doPrepareDeviceStep(String prevAction, byte[] data, byte resultCode) {
        BlkiLog.debug("doPrepareDeviceStep prevAction=%s, status=%d", prevAction, resultCode);

        // Only the MTU and priority steps change the type, because those are not characteristic
        // writes.
        RequestQueueItem.RQIType requestType = RequestQueueItem.RQIType.OAD;
        String nextAction = null;
        byte[] bytes = null;

        final String currentActionGroup = OadDevice.ACTION_GROUP_PREPARE_DEVICE;

        if (resultCode == 0) {

            // preparation chain: MTU -> connection priority -> block size
            switch (prevAction) {
                case OadDevice.ACTION_GROUP_PREPARE_DEVICE:
                    // Asks for an MTU of 255, given here as one unsigned byte.
                    bytes = Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT8, MTU_SIZE);
                    nextAction = OadDevice.ACTION_PREPARE_DEVICE_REQUEST_MTU;
                    requestType = RequestQueueItem.RQIType.REQUEST_MTU;
                    break;

                case OadDevice.ACTION_PREPARE_DEVICE_REQUEST_MTU:
                    // Asks for connection priority 1, sent as a single unsigned byte.
                    bytes = Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                    nextAction = OadDevice.ACTION_PREPARE_DEVICE_REQUEST_CONNECTION_PRIORITY;
                    requestType = RequestQueueItem.RQIType.REQUEST_CONNECTION_PRIORITY;
                    break;

                case OadDevice.ACTION_PREPARE_DEVICE_REQUEST_CONNECTION_PRIORITY:
                    // The block-size query is a plain OAD characteristic request.
                    bytes = Util.stringToHexData(OadProfile.COMMAND_CONTROL_BLOCK_SIZE);
                    nextAction = OadDevice.ACTION_PREPARE_DEVICE_BLOCK_SIZE;
                    break;

                case OadDevice.ACTION_PREPARE_DEVICE_BLOCK_SIZE:
                    // The reply must be exactly two bytes, which unsignedBytesToInt joins into the
                    // block size.
                    if ((data != null) && (data.length == 2)) {

                        int blockSize = Util.unsignedBytesToInt(data[0], data[1]);

                        // The queue is released before the listener runs, and the return skips the
                        // error path below.
                        continueRequestQueue();

                        mOadResponseListener.onResponse(FirmwareUpdateProgress.PrepareDevice, blockSize);
                        return;

                    } else {
                        BlkiLog.error("doPrepareDeviceStep invalid block size data");
                    }
                    break;

                default:
                    BlkiLog.error("doPrepareDeviceStep invalid prevAction=%s", prevAction);
                    break;
            }
        }

        // Any path that queued nothing ends in an error: a nonzero status, bad block-size data or
        // an unknown prevAction.
        if (nextAction != null) {
            doRequest(nextAction, bytes, requestType, currentActionGroup);
        } else {
            // The queue is released even on failure, so that later requests are not blocked.
            continueRequestQueue();

            mOadResponseListener.onError(FirmwareUpdateProgress.PrepareDevice, OadError.PrepareDevice.General);
        }
    }

    @Override
    protected List<AbstractProfile> getSupportedProfiles() {
        List<AbstractProfile> profiles = super.getSupportedProfiles();
        // Adds OadProfile to the profiles of the parent class, so that the device also handles the
        // OAD service.
        profiles.add(new OadProfile());
        return profiles;
    }

    void identifyImage(byte[] imageHeaderData) {
        BlkiLog.debug("identifyImage: imageHeaderBytes=%s", Util.dataToHexString(imageHeaderData));

        // The image header is sent as is, with no framing added.
        doRequest(OadDevice.ACTION_IDENTIFY_IMAGE, imageHeaderData, RequestQueueItem.RQIType.OAD);
    }

    void onActivateImage(byte resultCode, byte[] data) {
        // Success needs BLE status 0 and exactly one status byte equal to 0; null data or any
        // other shape is an error.
        if (resultCode == 0 && data != null && data.length == 1 && data[0] == 0) {
            mOadResponseListener.onResponse(FirmwareUpdateProgress.ActivateImage, null);
        } else {
            BlkiLog.error("onActivateImage return status=%s", Util.dataToHexString(data));
            mOadResponseListener.onError(FirmwareUpdateProgress.ActivateImage, OadError.ActivateImage.General);
        }
    }

    void onIdentifyImage(byte resultCode, byte[] data) {
        if (resultCode == 0 && data != null && data.length == 1 && data[0] == 0) {
            mOadResponseListener.onResponse(FirmwareUpdateProgress.IdentifyImage, null);
        } else {
            BlkiLog.debug("onIdentifyImage: error with blestatus=%d, oadstatus=%s", resultCode, Util.dataToHexString(data));
            mOadResponseListener.onError(FirmwareUpdateProgress.IdentifyImage, OadError.IdentifyImage.General);
        }
    }

    @Override
    protected void onRequestConnectionPriority(int priority, boolean success) {
        final byte[] data = Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT8, priority);

        final Intent intent = new Intent(ACTION_REQUEST_DONE);
        intent.putExtra(EXTRA_REQUEST_NAME, ACTION_PREPARE_DEVICE_REQUEST_CONNECTION_PRIORITY);
        // Success maps to status 0; failure maps to the BPPWriteNotAvailable code, which makes
        // doPrepareDeviceStep report an error.
        intent.putExtra(EXTRA_RESPONSE_STATUS, (success ? (byte) 0 : WelnovanProfileProtocol.BPPResultCodes.BPPWriteNotAvailable.getResultcode()));
        intent.putExtra(EXTRA_RESPONSE_DATA, data);
        intent.putExtra(EXTRA_REQUEST_TYPE, RequestQueueItem.RQIType.REQUEST_CONNECTION_PRIORITY);

        // The result is sent as an ACTION_REQUEST_DONE intent named like the priority step, which
        // is the form onRequestDone reads.
        broadcastUpdate(intent);
    }

    @Override
    protected void onRequestDone(Intent intent) {
        String action = intent.getStringExtra(EXTRA_REQUEST_NAME);
        String actionGroup = null;

        BlkiLog.debug("onRequestDone: action=%s", action);

        // An intent without a request name is ignored.
        if (action == null)
            return;

        switch (action) {
            case OadDevice.ACTION_IDENTIFY_IMAGE:
                actionGroup = OadDevice.ACTION_GROUP_IDENTIFY_IMAGE;
                break;

            case OadDevice.ACTION_TRANSFER_IMAGE_START:
            case OadDevice.ACTION_TRANSFER_IMAGE_BLOCK_RESPONSE:
                actionGroup = OadDevice.ACTION_GROUP_TRANSFER_IMAGE;
                break;

            case OadDevice.ACTION_ACTIVATE_IMAGE:
                actionGroup = OadDevice.ACTION_GROUP_ACTIVATE_IMAGE;
                break;

            case OadDevice.ACTION_PREPARE_DEVICE_REQUEST_MTU:
            case OadDevice.ACTION_PREPARE_DEVICE_REQUEST_CONNECTION_PRIORITY:
            case OadDevice.ACTION_PREPARE_DEVICE_BLOCK_SIZE:
                actionGroup = OadDevice.ACTION_GROUP_PREPARE_DEVICE;
                break;

            // Requests that are not OAD steps go to the parent class.
            default:
                super.onRequestDone(intent);
                return;
        }

        // A missing status falls back to the BPPCommandNotSupported code instead of 0.
        byte resultCode = intent.getByteExtra(EXTRA_RESPONSE_STATUS,
                WelnovanProfileProtocol.BPPResultCodes.BPPCommandNotSupported.getResultcode());
        byte[] data = intent.getByteArrayExtra(EXTRA_RESPONSE_DATA);

        BlkiLog.debug("ACTION_REQUEST_DONE: Action=" + action + ", Status=" + resultCode);
        onStepFinished(actionGroup, action, data, resultCode);
    }

    @Override
    protected void onRequestMtu(final int mtu, final int status) {
        final byte[] data = Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT8, mtu);

        final Intent intent = new Intent(ACTION_REQUEST_DONE);
        intent.putExtra(EXTRA_REQUEST_NAME, ACTION_PREPARE_DEVICE_REQUEST_MTU);
        // GATT_SUCCESS is 0 and stays 0 after the cast to byte, so a granted MTU moves the chain
        // on.
        intent.putExtra(EXTRA_RESPONSE_STATUS, (byte)status);
        intent.putExtra(EXTRA_RESPONSE_DATA, data);
        intent.putExtra(EXTRA_REQUEST_TYPE, RequestQueueItem.RQIType.REQUEST_MTU);

        broadcastUpdate(intent);
    }

    void onStepFinished(String actionGroup, String action, byte[] data, byte resultCode) {
        BlkiLog.debug("onStepFinished actionGroup=%s, action=%s, status=%d", actionGroup, action, resultCode);

        // An unknown group falls through and nothing happens; groups come only from onRequestDone.
        switch (actionGroup) {
            case OadDevice.ACTION_GROUP_PREPARE_DEVICE:
                doPrepareDeviceStep(action, data, resultCode);
                break;

            case OadDevice.ACTION_GROUP_TRANSFER_IMAGE:
                onTransferImage(resultCode, data);
                break;

            case OadDevice.ACTION_GROUP_IDENTIFY_IMAGE:
                onIdentifyImage(resultCode, data);
                break;

            case OadDevice.ACTION_GROUP_ACTIVATE_IMAGE:
                onActivateImage(resultCode, data);
                break;
        }
    }

    void onTransferImage(byte resultCode, byte[] data) {
        boolean success = false;

        // A valid reply is exactly 5 bytes, with a status byte first; only status 0 and status 14
        // count as success.
        if (resultCode == 0 && data != null && data.length == 5) {
            if (data[0] == 0) {
                // Bytes 1 to 4 are joined into the block number that is passed to the listener.
                int blockNumber = Util.unsignedBytesToInt(data[1], data[2], data[3], data[4]);
                mOadResponseListener.onResponse(FirmwareUpdateProgress.TransferImage, blockNumber);
                success = true;
            } else if (data[0] == 14) {
                mOadResponseListener.onResponse(FirmwareUpdateProgress.TransferImage, BLOCKNUMBER_FINISHED);
                success = true;
            }
        }

        if (!success) {
            BlkiLog.debug("onTransferImage: error with blestatus=%d, oadstatus=%s", resultCode, Util.dataToHexString(data));
            mOadResponseListener.onError(FirmwareUpdateProgress.TransferImage, OadError.TransferImage.General);
        }
    }

    void prepareDevice() {
        // Status 0 together with the group name as prevAction starts the chain at the MTU request.
        doPrepareDeviceStep(OadDevice.ACTION_GROUP_PREPARE_DEVICE, null, (byte) 0);
    }

    void transferImage(byte[] blockData) {
        // Null means the transfer is starting and the start command is sent; any other value is
        // sent as one block, unchanged.
        if (blockData == null) {
            BlkiLog.debug("transferImage: start transfer");

            byte[] initiateTransferData = Util.stringToHexData(OadProfile.COMMAND_CONTROL_START_TRANSFER);
            doRequest(OadDevice.ACTION_TRANSFER_IMAGE_START, initiateTransferData, RequestQueueItem.RQIType.OAD);
        } else {
            BlkiLog.debug("transferImage: transfer next block of size=%d", blockData.length);

            doRequest(OadDevice.ACTION_TRANSFER_IMAGE_BLOCK_REQUEST, blockData, RequestQueueItem.RQIType.OAD);
        }
    }
}
