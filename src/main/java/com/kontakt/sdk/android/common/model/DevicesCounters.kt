/*
 * Holds three device counts that Gson reads from the JSON keys private, shared and sharedWithMe;
 * it is Parcelable, so it can travel between Android components.
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class DevicesCounters(
    @SerializedName("private") val privateDevicesCount: Int,
    @SerializedName("shared") val sharedDevicesCount: Int,
    @SerializedName("sharedWithMe") val sharedWithMeDevicesCount: Int
): Parcelable
