package com.welnovan.sdk.config;

public interface FirmwareUpdateListener {
    /**
     * Notify about update progress. After this method is called, the Firmware Update procedure
     * proceeds to the defined state (but be can stopped this by returning <code>true</code>
     * @param progress the current progress status
     * @param data optional data
     * @return <code>false</code> to let Firmware Update continue, and <code>true</code> to stop this action
     */
    boolean onProgress(FirmwareUpdateProgress progress, Object data);
    void onFirmwareUpdateDone(FirmwareUpdateStatus status);
}
