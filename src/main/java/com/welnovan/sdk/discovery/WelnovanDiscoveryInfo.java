package com.welnovan.sdk.discovery;

/**
 * Discovery state changes reported through OnDiscoveryListener.onInfo.
 */
public enum WelnovanDiscoveryInfo {
    /**
     * BLE scan was started successfully
     */
    BLESCAN_STARTED,
    /**
     * BLE scan was stopped successfully
     */
    BLESCAN_STOPPED,
    /**
     * BLE scan was paused
     */
    BLESCAN_PAUSED,
}
