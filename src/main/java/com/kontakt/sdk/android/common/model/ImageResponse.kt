package com.kontakt.sdk.android.common.model

import cf.c_2

/**
 * Pairs one uniqueId with its image; both are required.
 */
data class ImageResponse(
    @c_2("uniqueId") val uniqueId: String,
    @c_2("image") val image: Image
)
