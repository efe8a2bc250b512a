/*
 * Maps the status byte of a device response to a named result: 0x00 is success, 0x01 to 0x07 and
 * 0x60 to 0x68 are specific failures, and 0xFF marks an unsupported command.
 */
package com.welnovan.sdk.config;

public enum ResponseStatus {

    Success((byte) 0x00),
    InvalidCommandSet((byte) 0x01),
    InvalidRequestDataLength((byte) 0x02),
    ReadNotAvailable((byte) 0x03),
    WriteNotAvailable((byte) 0x04),
    InvalidDataFormatOrRange((byte) 0x05),
    EncryptionRequired((byte) 0x06),
    ServiceModeRequired((byte) 0x07),

    WrongConfigOrder((byte) 0x60),
    WrongPairingData((byte) 0x61),
    WrongPairingRange((byte) 0x62),
    SmartKeyServiceModeRequired((byte) 0x63),
    TimeSyncError((byte) 0x64),
    AuthenticationError((byte) 0x65),
    AuthenticationOrderError((byte) 0x66),
    EncryptionKeyRequired((byte) 0x67),
    AuthenticationRequired((byte) 0x68),

    CommandNotSupported((byte) 0xFF);

    byte mStatus;

    ResponseStatus(byte aStatus) {
        mStatus = aStatus;
    }

    /**
     * Scans every constant in turn and returns null, not a fallback constant, for an unlisted
     * byte; for example, from((byte) 0x08) gives null, so callers must check the result.
     */
    static ResponseStatus from(byte aStatus) {
        for (ResponseStatus status : ResponseStatus.values()) {
            if (status.getStatus() == aStatus)
                return status;
        }
        return null;
    }

    byte getStatus() {
        return mStatus;
    }
}
