/*
 * Converts ImageResponse to and from a JSON object with the keys uniqueId and image. The string
 * goes through Gson's String adapter, and the nested object goes through whatever adapter the same
 * Gson instance returns for Image. Reading requires both keys and skips any others, while writing
 * always emits both keys in that order.
 */
package com.kontakt.sdk.android.cloud.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.kontakt.sdk.android.common.model.Image
import com.kontakt.sdk.android.common.model.ImageResponse

import com.google.gson.stream.JsonToken


internal class ImageResponseTypeAdapter(
    private val gson: Gson
) : TypeAdapter<ImageResponse>() {

    /**
     * This is resolved on first read or write rather than at construction, without any locking.
     */
    private val stringAdapter: TypeAdapter<String> by lazy(LazyThreadSafetyMode.NONE) {
        gson.getAdapter(String::class.java)
    }

    private val imageAdapter: TypeAdapter<Image> by lazy(LazyThreadSafetyMode.NONE) {
        gson.getAdapter(Image::class.java)
    }

    override fun read(reader: JsonReader): ImageResponse? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        reader.beginObject()
        var uniqueId: String? = null
        var image: Image? = null
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                continue
            }
            // Unknown keys are skipped, so {"uniqueId":"a","image":{},"extra":1} yields uniqueId a
            // plus the parsed image.
            when (reader.nextName()) {
                "uniqueId" -> uniqueId = stringAdapter.read(reader)
                "image" -> image = imageAdapter.read(reader)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Both fields are required, so a missing key or a null value makes the !! throw
        // NullPointerException.
        return ImageResponse(
            uniqueId = uniqueId!!,
            image = image!!
        )
    }

    override fun write(writer: JsonWriter, imageResponse: ImageResponse?) {
        if (imageResponse == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("uniqueId")
        stringAdapter.write(writer, imageResponse.uniqueId)
        writer.name("image")
        imageAdapter.write(writer, imageResponse.image)
        writer.endObject()
    }
}
