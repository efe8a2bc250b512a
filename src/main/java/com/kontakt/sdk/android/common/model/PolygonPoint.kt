/*
 * One integer vertex of a Polygon, read from the JSON keys x and y; it is Parcelable.
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class PolygonPoint(
    @SerializedName("x") val x: Int,
    @SerializedName("y") val y: Int
): Parcelable
