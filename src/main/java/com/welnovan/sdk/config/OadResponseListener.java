/*
 * Callback pair through which OAD steps report a result or an error.
 */
package com.welnovan.sdk.config;

interface OadResponseListener {
    void onResponse(FirmwareUpdateProgress progress, Object response);
    void onError(FirmwareUpdateProgress progress, OadError.Error error);
}
