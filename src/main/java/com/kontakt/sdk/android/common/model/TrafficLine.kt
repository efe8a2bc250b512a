package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TrafficLine(
    val x1: Int,
    val y1: Int,
    val x2: Int,
    val y2: Int
): Parcelable {
    companion object {
        /**
         * Needs at least four bytes; bytes are unsigned, as in fromHexString, so 0xFF reads back as 255.
         */
        @JvmStatic
        fun fromBytes(bs: ByteArray) = TrafficLine(
            bs[0].toInt() and 0xFF, bs[1].toInt() and 0xFF, bs[2].toInt() and 0xFF, bs[3].toInt() and 0xFF
        )

        // Expects four two-digit hex coordinates in the order x1, y1, x2, y2
        @JvmStatic
        fun fromHexString(hex: String) = TrafficLine(
            hex.substring(0, 2).toInt(16),
            hex.substring(2, 4).toInt(16),
            hex.substring(4, 6).toInt(16),
            hex.substring(6, 8).toInt(16)
        )
    }

    /**
     * Keeps only the low eight bits, so 256 becomes 0 and 300 becomes 44.
     */
    fun toByteArray() = byteArrayOf(x1.toByte(), y1.toByte(), x2.toByte(), y2.toByte())

    /**
     * Negative or over-255 values print more than two digits, so fromHexString cannot read them
     * back.
     */
    fun toHexString() = String.format("%02X", x1) + String.format("%02X", y1) +
        String.format("%02X", x2) + String.format("%02X", y2)
}
