package com.welnovan.sdk.config;

/**
 * Why a connection to a Welnovan ended; DataUpdater treats only Disconnect and Reboot as a normal
 * end.
 */
public enum DisconnectReason {
    /** Device is disconnected through bluetooth link */
    Disconnect,
    /** Device is powering down */
    Device,
    /** Disconnect initiated by timeout condition */
    Timeout,
    /** Device is going to reboot */
    Reboot,
    /** Device factory data was reseted */
    FactoryDataReset,
    /** Device factory image was reseted */
    FactoryImageReset,
    /** Device factory flash was reseted */
    FactoryFlashReset,
    /** Device authentication failed */
    AuthenticationFailed,
    /** Internal SDK error, e.g. message handle failed, action failed cause of an exception, etc. */
    InternalError,
    /** Failed to get access to the object, e.g. Bluetooth disabled or exception when connecting */
    ConnectionNotAccessibleError,
    /** Used device type does not support to connect or no Welnovan */
    NoWelnovan,
    /** Wrong type of Welnovan, expected SensorBeacon or SmartBeacon */
    WrongWelnovanType
}
