/*
 * Holds one BPP command byte with the service and characteristic it targets, plus its low four
 * bits as the plain command number used to name responses.
 */
package com.welnovan.sdk.config;

import java.util.UUID;

class BPPCommand {
    private UUID service;
    private UUID characteristic;
    private byte value;
    private byte plain_cmd_value;

    BPPCommand(UUID service, UUID characteristic, byte value) {
        this.service = service;
        this.characteristic = characteristic;
        this.value = value;
        this.plain_cmd_value = (byte) (value & 0x0f);
    }

    UUID getCharacteristic() { return this.characteristic; }

    byte getPlain_cmd_value() { return this.plain_cmd_value; }

    UUID getService() {return this.service; }

    byte getValue() { return this.value; }
}
