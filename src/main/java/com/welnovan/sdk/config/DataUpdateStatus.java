package com.welnovan.sdk.config;

/**
 * Result of a data update; ErrorFailedActions means details are in the failed action list.
 */
public enum DataUpdateStatus {
    Success, // update done

    UpToDate, // nothing to update

    ErrorUpdateRunning, // data update already running

    ErrorConnected, // already connected

    ErrorConnectionFailed, // Bluetooth connection failed

    ErrorNoCloudData, // no data on the cloud

    ErrorUnsupportedType, // unsupported type

    ErrorFailedActions, // actions failed => see update result detail

    Undefined
}
