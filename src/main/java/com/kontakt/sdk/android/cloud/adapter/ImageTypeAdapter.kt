/*
 * Maps Image to and from a JSON object whose keys differ from the property names: captured becomes
 * captureTime, content becomes pngBase64, raw becomes rawBase64, and calibration becomes
 * calibrationBase64. Each value goes to the adapter that the Gson instance supplies for its type,
 * so date format and Polygon handling come from that instance. Reading tolerates missing optional
 * keys and skips unknown ones, while writing emits all five keys in a fixed order.
 */
package com.kontakt.sdk.android.cloud.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.kontakt.sdk.android.common.model.Image
import com.kontakt.sdk.android.common.model.Polygon

import com.google.gson.stream.JsonToken

import java.util.Date


internal class ImageTypeAdapter(
    private val gson: Gson
) : TypeAdapter<Image>() {

    /**
     * This serves the captured key, so date parsing and formatting follow the Date adapter
     * configured on the Gson instance.
     */
    private val dateAdapter: TypeAdapter<Date> by lazy(LazyThreadSafetyMode.NONE) {
        gson.getAdapter(Date::class.java)
    }

    private val stringAdapter: TypeAdapter<String> by lazy(LazyThreadSafetyMode.NONE) {
        gson.getAdapter(String::class.java)
    }

    /**
     * TypeToken.getParameterized builds the List<Polygon> type at runtime, and Gson returns the
     * adapter with a wildcard type, which is why the cast is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    private val listPolygonAdapter: TypeAdapter<List<Polygon>> by lazy(LazyThreadSafetyMode.NONE) {
        gson.getAdapter(TypeToken.getParameterized(List::class.java, Polygon::class.java)) as TypeAdapter<List<Polygon>>
    }

    override fun read(reader: JsonReader): Image? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        reader.beginObject()
        var captureTime: Date? = null
        var pngBase64: String? = null
        var rawBase64: String? = null
        var calibrationBase64: String? = null
        var recognitionBoxes: List<Polygon>? = null
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                continue
            }
            // Keys not listed here are skipped, so {"recognitionBoxes":[],"extra":true} gives an
            // Image whose other four fields stay null and whose box list is empty.
            when (reader.nextName()) {
                "captured" -> captureTime = dateAdapter.read(reader)
                "content" -> pngBase64 = stringAdapter.read(reader)
                "raw" -> rawBase64 = stringAdapter.read(reader)
                "calibration" -> calibrationBase64 = stringAdapter.read(reader)
                "recognitionBoxes" -> recognitionBoxes = listPolygonAdapter.read(reader)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Only recognitionBoxes is required, since its absence makes the !! throw
        // NullPointerException, while the other four fields may be null.
        return Image(
            captureTime = captureTime,
            pngBase64 = pngBase64,
            rawBase64 = rawBase64,
            calibrationBase64 = calibrationBase64,
            recognitionBoxes = recognitionBoxes!!
        )
    }

    override fun write(writer: JsonWriter, image: Image?) {
        if (image == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        // Null dates or strings are still written under their keys, and whether they appear as
        // null depends on the writer's serializeNulls setting.
        writer.name("captured")
        dateAdapter.write(writer, image.captureTime)
        writer.name("content")
        stringAdapter.write(writer, image.pngBase64)
        writer.name("raw")
        stringAdapter.write(writer, image.rawBase64)
        writer.name("calibration")
        stringAdapter.write(writer, image.calibrationBase64)
        writer.name("recognitionBoxes")
        listPolygonAdapter.write(writer, image.recognitionBoxes)
        writer.endObject()
    }
}
