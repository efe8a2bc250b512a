package com.kontakt.sdk.android.cloud.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.kontakt.sdk.android.common.model.Image
import com.kontakt.sdk.android.common.model.ImageResponse

import if_.a_2

import mh.f_2
import mh.i_2

/**
 * Reads and writes ImageResponse JSON field by field; both "uniqueId" and "image" must be present
 * and non-null when reading.
 */
internal class ImageResponseTypeAdapter(
    private val gson: Gson
) : TypeAdapter<ImageResponse>() {

    /**
     * Created on first use, so building this adapter never asks the Gson instance for other
     * adapters.
     */
    private val stringAdapter: TypeAdapter<String> by f_2.b(i_2.NONE) {
        gson.l(String::class.java)
    }

    private val imageAdapter: TypeAdapter<Image> by f_2.b(i_2.NONE) {
        gson.l(Image::class.java)
    }

    override fun read(reader: JsonReader): ImageResponse? {
        if (reader.V() == a_2.NULL) {
            reader.K()
            return null
        }
        reader.c()
        var uniqueId: String? = null
        var image: Image? = null
        while (reader.t()) {
            // A null field value is consumed and skipped, leaving that field unset, as if it were
            // absent.
            if (reader.V() == a_2.NULL) {
                reader.K()
                continue
            }
            when (reader.H()) {
                "uniqueId" -> uniqueId = stringAdapter.read(reader)
                "image" -> image = imageAdapter.read(reader)
                else -> reader.s0()
            }
        }
        reader.j()
        // Throws NullPointerException if "uniqueId" or "image" was missing or null in the JSON.
        return ImageResponse(
            uniqueId = uniqueId!!,
            image = image!!
        )
    }

    override fun write(writer: JsonWriter, imageResponse: ImageResponse?) {
        if (imageResponse == null) {
            // A null response is written as JSON null rather than being left out.
            writer.w()
            return
        }
        writer.g()
        writer.u("uniqueId")
        run {
            val listener = stringAdapter
            val value = imageResponse.uniqueId
            listener.write(writer, value)
        }
        writer.u("image")
        run {
            val listener = imageAdapter
            val value = imageResponse.image
            listener.write(writer, value)
        }
        writer.j()
    }
}
