/*
 * Checks that a traffic line survives a round trip through bytes and through hex.
 */
package com.kontakt.sdk.android

import com.kontakt.sdk.android.common.model.TrafficLine
import org.junit.Assert.assertEquals
import org.junit.Test

class TrafficLineTest {
    @Test
    fun bytesAndHexCarryTheSameLine() {
        val line = TrafficLine(200, 10, 255, 30)

        assertEquals(line, TrafficLine.fromBytes(line.toByteArray()))
        // Each value is one byte: 200, 10, 255, 30 give C8 0A FF 1E, so values above 127 must
        // survive.
        assertEquals("C80AFF1E", TrafficLine.fromBytes(line.toByteArray()).toHexString())
        assertEquals(line, TrafficLine.fromHexString(line.toHexString()))
    }
}
