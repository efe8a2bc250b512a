/*
 * Maps the raw result byte of a response to a result code enum.
 */
package com.welnovan.sdk.config;

class BPPResult {
    WelnovanProfileProtocol.BPPResultCodes code;

    BPPResult(byte rawCode) {
        this.code = WelnovanProfileProtocol.BPPResultCodes.getEnumResultCode(rawCode);
    }
}
