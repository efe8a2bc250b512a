/*
 * Parses a received BPP packet: byte 0 is the command with its read/write flag in the top two
 * bits, byte 1 is the result code, and any later bytes are the payload. Packets that fail these
 * checks leave cmd, result and type null, which callers must test.
 */
package com.welnovan.sdk.config;

import java.util.Arrays;
import java.util.UUID;

class BPPResponse extends BPPItem {
    byte [] rawData;
    String description;
    BPPResult result = null;

    BPPResponse(UUID service,
                UUID characteristic,
                byte [] data) {
        this.rawData = data;
        if ((data == null) || (data.length < 2)){
            //No command in data
        } else {
            byte commandByte = data[0];
            int commandInt = (int)commandByte & 0xFF;
            // Accepts command values 0x01 to 0xDF, or 0xFF; 0x00 and 0xE0 to 0xFE are rejected.
            if (!((commandInt > 0) && (commandInt < 0xE0)) && (commandByte != (byte)0xFF)) {
                //Invalid command in data, invalid BPP packet
            } else {
                this.cmd = new BPPCommand(service, characteristic, commandByte);
                this.result = new BPPResult(data[1]);
                this.type = new BPPCommandType((byte)(data[0] & 0xC0));

                // A two-byte packet leaves data null rather than empty.
                if (data.length > 2) {
                    this.data = Arrays.copyOfRange(data, 2, data.length);
                }
            }
        }
    }

    /**
     * Rebuilds the text on every call, leaving out any part that is null.
     */
    String getDescription() {
        description = "BPPResponse -> CMD: ";
        if (this.cmd != null) {
            description += String.format("%02x", cmd.getValue() & 0xFF);
        }
        if (this.result != null) {
            description += " Result: " + String.format("%02x", (result.code.getResultcode() & 0xFF)) + " (" + result.toString() + ")";
        }
        if (this.type != null) {
            description += " Type: " + String.format("%02x",(type.rw.getRw() & 0xFF)) + " (" + type.toString() + ")";
        }
        if (this.data != null) {
            description += " Data: " + Util.dataToHexString(this.data);
        }
        if (this.rawData != null) {
            description += " RawData: " + Util.dataToHexString(this.rawData);
        }
        return description;
    }
}
