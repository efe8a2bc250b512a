package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import cf.c_2
import java.util.UUID
import kotlinx.parcelize.Parcelize

/**
 * A recognition box is the closed shape formed by its points in list order.
 */
@Parcelize
data class Polygon(
    @c_2("id") val id: UUID,
    @c_2("polygon") val polygon: List<PolygonPoint>
): Parcelable
