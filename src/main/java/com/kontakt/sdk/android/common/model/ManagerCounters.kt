package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import cf.c_2
import kotlinx.parcelize.Parcelize

/**
 * Wraps the device counters under the "devices" key.
 */
@Parcelize
data class ManagerCounters(
    @c_2("devices") val devicesCounters: DevicesCounters
): Parcelable
