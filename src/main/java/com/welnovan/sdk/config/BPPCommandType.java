/*
 * Wraps the read/write enum looked up from a raw flag byte.
 */
package com.welnovan.sdk.config;

class BPPCommandType {
    WelnovanProfileProtocol.BPPReadWrite rw;

    BPPCommandType(byte rw) {
        this.rw = WelnovanProfileProtocol.BPPReadWrite.getEnumRw(rw);
    }
}
