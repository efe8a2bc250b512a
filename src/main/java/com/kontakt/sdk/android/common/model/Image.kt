/*
 * Models one captured image as Gson reads it: an optional capture time converted by
 * UTCDateConverter, three optional Base64 strings kept undecoded, and recognition boxes as
 * polygons.
 */
package com.kontakt.sdk.android.common.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.kontakt.sdk.android.cloud.adapter.UTCDateConverter
import java.util.Date

data class Image(
    @SerializedName("captured") @JsonAdapter(UTCDateConverter::class) val captureTime: Date?,
    @SerializedName("content") val pngBase64: String?,
    @SerializedName("raw") val rawBase64: String?,
    @SerializedName("calibration") val calibrationBase64: String?,
    @SerializedName("recognitionBoxes") val recognitionBoxes: List<Polygon>
)
