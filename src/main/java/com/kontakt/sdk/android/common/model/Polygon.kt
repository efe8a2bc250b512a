/*
 * Describes one recognition box as a UUID id and a list of PolygonPoint vertices; Gson reads it,
 * and it is Parcelable.
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.UUID
import kotlinx.parcelize.Parcelize

@Parcelize
data class Polygon(
    @SerializedName("id") val id: UUID,
    @SerializedName("polygon") val polygon: List<PolygonPoint>
): Parcelable
