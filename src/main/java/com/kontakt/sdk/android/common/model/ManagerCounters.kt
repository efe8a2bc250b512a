/*
 * Wraps DevicesCounters under the JSON key devices; it is Parcelable, so it can cross Android
 * component boundaries.
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ManagerCounters(
    @SerializedName("devices") val devicesCounters: DevicesCounters
): Parcelable
