package com.welnovan.sdk.discovery;

/**
 * Handles the scanning process.
 */
interface IBluetoothLeHandler {
    /**
     * Starts the scanning.
     *
     * @return boolean Flag indicating whether scanning was started.
     */
    @SuppressWarnings("SameReturnValue")
    boolean startScan();

    /**
     * Stops the scanning.
     *
     * @return boolean Flag indicating whether scanning was stopped.
     */
    boolean stopScan();
}
