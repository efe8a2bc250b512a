package com.kontakt.sdk.android.common.model

import cf.b_2
import cf.c_2
import com.kontakt.sdk.android.cloud.adapter.UTCDateConverter
import java.util.Date

/**
 * The three images arrive as Base64 strings and any of them may be null; the capture time is
 * parsed as UTC.
 */
data class Image(
    @c_2("captured") @b_2(UTCDateConverter::class) val captureTime: Date?,
    @c_2("content") val pngBase64: String?,
    @c_2("raw") val rawBase64: String?,
    @c_2("calibration") val calibrationBase64: String?,
    @c_2("recognitionBoxes") val recognitionBoxes: List<Polygon>
)
