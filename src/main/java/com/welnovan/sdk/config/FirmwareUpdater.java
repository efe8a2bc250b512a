/*
 * Runs a firmware update on one device as a chain of asynchronous callbacks. runUpdate connects;
 * onConnected prepares the device; PrepareDevice returns a block size that drives image loading;
 * the loaded OadImage is identified on the device; TransferImage responses request blocks one by
 * one until -1; ActivateImage sets Success. Before each step, onProgress lets the listener cancel.
 * Errors map to a status, then disconnect, and the final status reaches the listener through
 * updateDone, usually from onDisconnected. The device and the image loader share one response
 * listener, so every reply passes through the same dispatch.
 */
package com.welnovan.sdk.config;

import android.content.Context;

import com.welnovan.sdk.logging.BlkiLog;

import java.util.Arrays;

class FirmwareUpdater {
    private static final boolean TEST_LOAD_IMAGE_ONLY = false;

    private final OadDevice oadDevice;
    private final OadImageLoader oadImageLoader;
    private final FirmwareUpdateListener updateListener;

    /**
     * Read only at the LoadImage stage, so setTargetFirmware must be called before the update
     * reaches that stage.
     */
    private String mDownloadUrlOrTargetFirmwareId;
    private int mImageBlockSize;
    /**
     * Undefined means no result has been chosen yet; onDisconnected fills in a connection error
     * only while the status is still Undefined.
     */
    private FirmwareUpdateStatus mResultUpdateStatus = FirmwareUpdateStatus.Undefined;
    private OadImage mOadImage;
    private boolean mUpdateRunning = false;

    private final OadResponseListener oadResponseListener = new OadResponseListener() {
        @Override
        public void onError(final FirmwareUpdateProgress action, final OadError.Error errorCode) {
            BlkiLog.error("onError: action=%s error=%s", action.name(), errorCode.toString());
            // For LoadImage, the error's class picks the status: TargetVersion errors give
            // ErrorTargetVersionNotFound, FirmwareStorage errors give ErrorImageDownloadFailed,
            // and any other error gives ErrorImageInvalid.
            switch (action) {
                case PrepareDevice:
                    mResultUpdateStatus = FirmwareUpdateStatus.ErrorDeviceInitFailed;
                    break;
                case LoadImage:
                    if (errorCode instanceof OadError.LoadImage.TargetVersion) {
                        mResultUpdateStatus = FirmwareUpdateStatus.ErrorTargetVersionNotFound;
                    } else if (errorCode instanceof OadError.LoadImage.FirmwareStorage) {
                        mResultUpdateStatus = FirmwareUpdateStatus.ErrorImageDownloadFailed;
                    } else {
                        mResultUpdateStatus = FirmwareUpdateStatus.ErrorImageInvalid;
                    }
                    break;
                case IdentifyImage:
                    mResultUpdateStatus = FirmwareUpdateStatus.ErrorImageInvalid;
                    break;
                case TransferImage:
                case ActivateImage:
                    mResultUpdateStatus = FirmwareUpdateStatus.ErrorImageTransferFailed;
                    break;
                default:
                    mResultUpdateStatus = FirmwareUpdateStatus.Undefined;
                    break;
            }
            // updateDone is not called here; the result is reported when the disconnect reaches
            // onDisconnected.
            disconnect();
        }

        @Override
        public void onResponse(final FirmwareUpdateProgress action, final Object data) {
            BlkiLog.debug("onResponse: action=%s", action.name());
            // The payload type depends on the stage: an Integer block size for PrepareDevice, an
            // OadImage for LoadImage, and an Integer block index (or -1) for TransferImage.
            switch (action) {
                case PrepareDevice:
                    onPrepareDevice((Integer) data);
                    break;
                case LoadImage:
                    onLoadImage((OadImage) data);
                    break;
                case IdentifyImage:
                    onIdentifyImage();
                    break;
                case TransferImage:
                    onTransferImage((Integer) data);
                    break;
                case ActivateImage:
                    onActivateImage();
                    break;
            }
        }
    };

    private final ConnectionListener onWelnovanConnectionListener = new ConnectionListener() {
        @Override
        public void onConnected() {
            BlkiLog.debug("onConnected");
            prepareDevice();
        }

        @Override
        public void onDisconnected(DisconnectReason reason) {
            BlkiLog.debug("onDisconnected: reason=%s", reason.name());
            /* no result set yet: the connection was lost or could not be established */
            if (mResultUpdateStatus.equals(FirmwareUpdateStatus.Undefined)) {
                // A disconnect with reason Device means an established link dropped; every other
                // reason is treated as a failure to connect.
                switch (reason) {
                    case Device:
                        mResultUpdateStatus = FirmwareUpdateStatus.ErrorConnectionLost;
                        break;
                    default:
                        mResultUpdateStatus = FirmwareUpdateStatus.ErrorConnectionFailed;
                }
            }
            updateDone();
        }
    };

    FirmwareUpdater(final Welnovan welnovan, final Context context, final FirmwareUpdateListener listener) {
        BlkiLog.debug("FirmwareUpdater: welnovan="+welnovan.getBluetoothDeviceName());
        // Both the device and the loader receive the same oadResponseListener, so their responses
        // share one switch.
        this.oadDevice = new OadDevice(context, welnovan.getBluetoothDevice(), oadResponseListener);
        this.oadImageLoader = new OadImageLoader(context, oadResponseListener);
        updateListener = listener;
    }

    private void activateImage() {
        if (!onProgress(FirmwareUpdateProgress.ActivateImage, null)) {
            oadDevice.activateImage();
        }
    }

    private void disconnect() {
        oadDevice.disconnect();
    }

    private void identifyImage() {
        if (!onProgress(FirmwareUpdateProgress.IdentifyImage, mOadImage.getVersion())) {
            oadDevice.identifyImage(mOadImage.getHeaderForImageNotify());
        }
    }

    private void loadImage() {
        if (onProgress(FirmwareUpdateProgress.LoadImage, null)) {
            return;
        }

        // A null or empty target lets the loader choose from the device's backend data; a
        // non-empty value is a URL if Util.isValidUrl accepts it, and otherwise a firmware id.
        if ( (mDownloadUrlOrTargetFirmwareId != null) && !mDownloadUrlOrTargetFirmwareId.isEmpty() ) {
            // load from URL?
            if (Util.isValidUrl(mDownloadUrlOrTargetFirmwareId)) {
                oadImageLoader.loadByUrl(mDownloadUrlOrTargetFirmwareId);
            } else {
                // is targetVersion (==firmwareId)
                FirmwareIdentifier availableFirmware = oadDevice.getWelnovanData().getAvailableFirmware();
                if (availableFirmware == null) {
                    // Sent through the shared listener so it follows the normal error path: status
                    // ErrorTargetVersionNotFound, then disconnect.
                    oadResponseListener.onError(FirmwareUpdateProgress.LoadImage, OadError.LoadImage.TargetVersion.CanNotDetermineTargetFirmware);
                } else {
                    oadImageLoader.loadByTarget(availableFirmware.getHardwareId(), mDownloadUrlOrTargetFirmwareId);
                }
            }
        } else {
            // compare with OadDevice backend data and load required firmware
            oadImageLoader.loadByOadDevice(oadDevice);
        }
    }

    private void onActivateImage() {
        BlkiLog.debug("onActivateImage successful");
        mResultUpdateStatus = FirmwareUpdateStatus.Success;
        disconnect();
    }

    private void onIdentifyImage() {
        BlkiLog.debug("onIdentifyImage successful");
        transferImage();
    }

    private void onLoadImage(final OadImage oadImage) {
        BlkiLog.debug("onLoadImage successful");
        mOadImage = oadImage;
        // The block size comes from the PrepareDevice response, so this depends on prepareDevice
        // having completed first.
        mOadImage.setBlockSize(mImageBlockSize);
        identifyImage();
    }

    private void onPrepareDevice(final int blockSize) {
        BlkiLog.debug("onPrepareDevice: blockSize=%d", blockSize);
        mImageBlockSize = blockSize;
        loadImage();
    }

    /**
     * Returns true when the listener cancels, and callers then skip their step. At ConnectDevice
     * nothing is connected yet, so updateDone reports Canceled directly; at later stages, Canceled
     * is reported after the disconnect reaches onDisconnected.
     */
    private boolean onProgress(final FirmwareUpdateProgress action, final Object data) {
        boolean userAbort = updateListener.onProgress(action, data);
        BlkiLog.debug("onProgress: %s", action.name());
        if (userAbort) {
            BlkiLog.warn("onProgress canceled");
            if (action == FirmwareUpdateProgress.ConnectDevice) {
                mResultUpdateStatus = FirmwareUpdateStatus.Canceled;
                updateDone();
            } else {
                mResultUpdateStatus = FirmwareUpdateStatus.Canceled;
                disconnect();
            }
        }
        return userAbort;
    }

    private void onTransferImage(final int oadTransferBlockWithResponse) {
        // -1 signals that every block has been sent; any other value is the index of the next
        // block the device asks for.
        if (oadTransferBlockWithResponse != -1) {
            transferImage(oadTransferBlockWithResponse);
        } else {
            BlkiLog.debug("onTransferImage successful");
            if (!onProgress(FirmwareUpdateProgress.TransferImage, 100)) {
                activateImage();
            }
        }
    }

    private void prepareDevice() {
        if (!onProgress(FirmwareUpdateProgress.PrepareDevice, oadDevice.FIRMWARE.NAME)) {
            oadDevice.prepareDevice();
        }
    }

    private void transferImage() {
        if (!onProgress(FirmwareUpdateProgress.TransferImage, 0)) {
            BlkiLog.debug("transferImage raw data=%s", Util.dataToHexString(Arrays.copyOfRange(mOadImage.getRawImageData(), 0, 500)));
            // Starts the transfer with null data; the first requested block index arrives later
            // through onTransferImage.
            oadDevice.transferImage(null);
        }
    }

    private void updateDone() {
        BlkiLog.debug("updateDone: status=%s", mResultUpdateStatus.name());
        // Reaching this point with Undefined means no path chose a status; it is logged and still
        // passed to the listener.
        if (mResultUpdateStatus.equals(FirmwareUpdateStatus.Undefined)) {
            BlkiLog.error("status is undefined");
        }
        /* if update was completed successfully, set new firmware version to device value */
        if (mResultUpdateStatus.equals(FirmwareUpdateStatus.Success)) {
            if ( (oadDevice != null) &&
                 (oadDevice.getWelnovanData() != null) &&
                 (mOadImage != null) )
            {
                BlkiLog.debug("updateDone: update welnovanData.firmware=%s", mOadImage.getVersion());
                oadDevice.getWelnovanData().getWelnovanFirmware().setDeviceValue(mOadImage.getVersion(), true);
            }
        }
        // Cleared before notifying the listener, so a listener that starts a new update from this
        // callback does not get ErrorUpdateRunning.
        mUpdateRunning = false;
        updateListener.onFirmwareUpdateDone(mResultUpdateStatus);
    }

    void runUpdate() {
        BlkiLog.debug("update");
        // Both early exits report through updateDone without touching the device.
        if (mUpdateRunning) {
            mResultUpdateStatus = FirmwareUpdateStatus.ErrorUpdateRunning;
            updateDone();
            return;
        }
        if (oadDevice.isReady()) {
            /* device is already connected */
            mResultUpdateStatus = FirmwareUpdateStatus.ErrorConnected;
            updateDone();
            return;
        }
        // Set before the ConnectDevice progress call so that a cancel there, which goes through
        // updateDone, clears the flag again.
        mUpdateRunning = true;
        if (!onProgress(FirmwareUpdateProgress.ConnectDevice, null)) {
            oadDevice.connect(onWelnovanConnectionListener);
        }
    }

    void setTargetFirmware(String downloadUrlOrTargetFirmwareId) {
        mDownloadUrlOrTargetFirmwareId = downloadUrlOrTargetFirmwareId;
    }

    private void transferImage(final int oadTransferBlockWithResponse) {
        // Integer division truncates; for example, block 25 of 200 gives 25 * 100 / 200 = 12
        // percent.
        int percent = oadTransferBlockWithResponse * 100 / mOadImage.getBlockCount();
        BlkiLog.debug("transferImage for next block: %d of %d => %d%%", oadTransferBlockWithResponse, mOadImage.getBlockCount(), percent);
        if (!onProgress(FirmwareUpdateProgress.TransferImage, percent)) {
            byte[] transferData = mOadImage.getBlockDataForTransfer(oadTransferBlockWithResponse);
            BlkiLog.debug("transferImage for next block: data=%s", Util.dataToHexString(Arrays.copyOfRange(transferData, 0, 30)));
            oadDevice.transferImage(transferData);
        }
    }
}
