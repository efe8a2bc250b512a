/*
 * Hooks the three custom adapters into Gson: for each requested type it returns a new adapter
 * bound to the calling Gson, or null so that Gson falls back to its other factories.
 */
package com.kontakt.sdk.android.cloud.adapter

import com.google.gson.TypeAdapterFactory

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.kontakt.sdk.android.common.model.Image
import com.kontakt.sdk.android.common.model.ImageResponse
import com.kontakt.sdk.android.common.model.Polygon

internal class PortalBeamPojosFactoryProvider : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // The checks run in order and also match subclasses, because isAssignableFrom tests the
        // requested raw type against each model class.
        val adapter: TypeAdapter<*>? = when {
            Polygon::class.java.isAssignableFrom(type.rawType) -> PolygonTypeAdapter(gson)
            ImageResponse::class.java.isAssignableFrom(type.rawType) -> ImageResponseTypeAdapter(gson)
            Image::class.java.isAssignableFrom(type.rawType) -> ImageTypeAdapter(gson)
            else -> null
        }
        @Suppress("UNCHECKED_CAST")
        return adapter as TypeAdapter<T>?
    }
}
