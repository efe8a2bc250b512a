/*
 * Abstract hooks a subclass fills in to supply a device name and a secure key string.
 */
package com.welnovan.sdk.config;

public abstract class OfflineConnectionCallback {

    public abstract String onConnectionGetDeviceName();

    public abstract String onConnectionGetSecureKey();

}
