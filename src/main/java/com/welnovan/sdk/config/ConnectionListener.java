package com.welnovan.sdk.config;

/**
 * Receives connection state changes of a welnovan.
 */
public interface ConnectionListener {
    void onConnected();

    void onDisconnected(DisconnectReason reason);
}
