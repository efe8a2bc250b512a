/*
 * Builds outgoing BPP packets. read and write choose the read/write flag and stamp a UTC
 * timestamp, and dataRepresentation frames the command for sending as a characteristic write.
 */
package com.welnovan.sdk.config;

class BPPRequest extends BPPItem {

    BPPRequest(BPPCommand command, BPPCommandType type, String timestamp, byte [] data) {
        super();
        this.cmd = command;
        this.type = type;
        this.timestamp = timestamp;
        this.data = data;
    }

    static BPPRequest read(BPPCommand command) {
        byte readFlag = WelnovanProfileProtocol.BPPReadWrite.BPPRead.getRw();
        String timestamp = WelnovanProfileProtocol.getUTCTimestamp();
        return new BPPRequest(command,
                new BPPCommandType(readFlag),
                timestamp,
                null);
    }

    static BPPRequest write(byte [] data, BPPCommand command, boolean withResponse) {
        byte withResponseFlag = WelnovanProfileProtocol.BPPReadWrite.BPPWriteWithResponse.getRw();
        byte withoutResponseFlag = WelnovanProfileProtocol.BPPReadWrite.BPPWriteWithoutResponse.getRw();
        String timestamp = WelnovanProfileProtocol.getUTCTimestamp();
        // When withResponse is false, the without-response flag is used instead; the payload array
        // is stored as given.
        if (withResponse == true) {
            return new BPPRequest(command,
                    new BPPCommandType(withResponseFlag),
                    timestamp,
                    data);
        } else {
            return new BPPRequest(command,
                    new BPPCommandType(withoutResponseFlag),
                    timestamp,
                    data);
        }
    }

    /**
     * Byte 0 is the command byte OR'd with the read/write flag, and the payload follows. For
     * example, command 0x05 with payload {0xAA, 0xBB} gives three bytes {0x05|flag, 0xAA, 0xBB}; a
     * null payload gives just the one byte.
     */
    byte[] dataRepresentation() {
        byte cmd = this.cmd.getValue();
        byte type = this.type.rw.getRw();
        byte [] data = null;
        int dataLength = 0;
        if (this.data != null) {
            dataLength = this.data.length;
        }
        dataLength += 1;
        data = new byte [dataLength];
        for (int i = 0; i < dataLength; ++i) {
            if (i == 0) {
                data[i] = (byte) (cmd | type);
            } else {
                data[i] = this.data[i-1];
            }
        }
        return data;
    }
}
