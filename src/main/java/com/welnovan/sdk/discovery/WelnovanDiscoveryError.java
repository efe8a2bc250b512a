package com.welnovan.sdk.discovery;

/**
 * Error states reported through OnDiscoveryListener.onError; NONE stands for no error.
 */
public enum WelnovanDiscoveryError {
    /**
     * no error
     */
    NONE,
    /**
     * Discovery could not be initialized
     */
    INIT_FAILED,
    /**
     * Discovery could not be terminated
     */
    TERMINATION_FAILED,

    /**
     * Bluetooth is off
     */
    BLUETOOTH_OFF,
    /**
     * Failed to start the BLE discovery
     */
    STARTBLE_FAILED,
    /**
     * Failed to interrupt the BLE discovery
     */
    STOPBLE_FAILED,
    /**
     * Scan failed
     */
    BLESCAN_FAILED,
}
