// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.common.util

object ConversionUtils {
    /** A byte read as unsigned, 0..255. */
    @JvmStatic
    fun asInt(value: Byte): Int = value.toInt() and 0xFF

    /** Big-endian unsigned value of up to four bytes; an empty array gives 0. */
    @JvmStatic
    fun asInt(value: ByteArray): Int = value.fold(0) { acc, b -> (acc shl 8) or asInt(b) }

    /** Copy of [length] bytes from [start]. */
    @JvmStatic
    fun extractSubdata(value: ByteArray, start: Int, length: Int): ByteArray = value.copyOfRange(start, start + length)
}
