/*
 * Parses a raw notification byte array into a frame: byte 0 is the declared payload length, byte 1
 * the command byte, and the bytes after them form the payload.
 */
package com.kontakt.sdk.android.ble.diagnostics

import com.kontakt.sdk.android.common.util.ConversionUtils

/**
 *  A notification frame received from the Kontakt API Device
 */

internal class NotificationFrame(val length: Int, val commandByte: Byte, val payload: ByteArray) {

    companion object {
        /**
         * Needs at least two bytes; the payload is clamped to the bytes present, so a declared
         * length of 10 with a 6-byte array yields a 4-byte payload.
         */
        fun fromRawBytes(value: ByteArray): NotificationFrame {
            val length = ConversionUtils.asInt(value[0])
            val commandByte = value[1]
            val payloadLength = minOf(length, value.size - 2).coerceAtLeast(0)
            val payload = ConversionUtils.extractSubdata(value, 2, payloadLength)

            return NotificationFrame(length, commandByte, payload)
        }
    }
}
