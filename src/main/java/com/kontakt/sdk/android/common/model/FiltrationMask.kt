/*
 * Builds one integer filter mask from packet-type items; fullMask applies valueOf to the fixed
 * four-item set allPackets.
 */
package com.kontakt.sdk.android.common.model

object FiltrationMask {
    val allPackets = setOf(
        FiltrationItem.KONTAKT_FRAME,
        FiltrationItem.IBEACON,
        FiltrationItem.EDDYSTONE,
        FiltrationItem.MAC_DEVICES
    )

    fun fullMask() = valueOf(allPackets)

    // Combines the items' flag values into a single mask
    fun valueOf(filtrationItems: Set<FiltrationItem>): Int {
        // Adding the values gives the same result as a bitwise OR only when each item's value is a
        // distinct bit; an empty set yields 0.
        var retVal = 0
        filtrationItems.forEach { item -> retVal += item.value }
        return retVal
    }
}
