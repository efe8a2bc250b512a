/*
 * Pairs a uniqueId with its Image, as Gson reads them.
 */
package com.kontakt.sdk.android.common.model

import com.google.gson.annotations.SerializedName

data class ImageResponse(
    @SerializedName("uniqueId") val uniqueId: String,
    @SerializedName("image") val image: Image
)
