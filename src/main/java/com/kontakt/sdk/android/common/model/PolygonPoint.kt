package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import cf.c_2
import kotlinx.parcelize.Parcelize

/**
 * One polygon vertex in integer coordinates.
 */
@Parcelize
data class PolygonPoint(
    @c_2("x") val x: Int,
    @c_2("y") val y: Int
): Parcelable
