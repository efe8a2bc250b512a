package com.welnovan.sdk.config;

public enum FirmwareUpdateStatus {
    /**
     * firmware update done without errors
     */
    Success,
    /**
     * firmware update canceled
     */
    Canceled,
    /**
     * update process is already running
     */
    ErrorUpdateRunning,
    /**
     * firmware update process is already connected with welnovan device
     */
    ErrorConnected,
    /**
     * device could not connect to Welnovan device
     */
    ErrorConnectionFailed,
    /**
     * device has loss the connection to Welnovan device
     */
    ErrorConnectionLost,
    /**
     * device could not be initialized
     */
    ErrorDeviceInitFailed,
    /**
     * target version can not determined
     */
    ErrorTargetVersionNotFound,
    /**
     * the firmware image file could not be downloaded from backend to the local storage
     */
    ErrorImageDownloadFailed,
    /**
     * the firmware image file is invalid or could not be identified on the Welnovan device
     */
    ErrorImageInvalid,
    /**
     * the firmware image file could not be transfered to or activated on the Welnovan device
     */
    ErrorImageTransferFailed,
    /**
     * the firmware image procedure can not be completed in a proper way, an unknown error occured
     */
    Undefined;
}
