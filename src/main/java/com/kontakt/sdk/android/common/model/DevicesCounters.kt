package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import cf.c_2
import kotlinx.parcelize.Parcelize

/**
 * Each field maps to its JSON key given in the annotation, so renaming a property is safe but
 * changing the key breaks parsing.
 */
@Parcelize
data class DevicesCounters(
    @c_2("private") val privateDevicesCount: Int,
    @c_2("shared") val sharedDevicesCount: Int,
    @c_2("sharedWithMe") val sharedWithMeDevicesCount: Int
): Parcelable
