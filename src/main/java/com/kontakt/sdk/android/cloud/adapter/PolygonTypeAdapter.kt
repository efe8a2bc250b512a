/*
 * Converts Polygon to and from a JSON object holding an id, read as a UUID, and a polygon array of
 * PolygonPoint values. Both lookups go through the Gson instance passed in, so the UUID text form
 * and the point layout follow its adapters. Reading skips unknown keys and demands both known
 * ones, while writing emits id and then polygon.
 */
package com.kontakt.sdk.android.cloud.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.kontakt.sdk.android.common.model.Polygon
import com.kontakt.sdk.android.common.model.PolygonPoint

import com.google.gson.stream.JsonToken

import java.util.UUID


internal class PolygonTypeAdapter(
    private val gson: Gson
) : TypeAdapter<Polygon>() {

    /**
     * Like the list adapter below, this is resolved lazily on first use, without locking.
     */
    private val uuidAdapter: TypeAdapter<UUID> by lazy(LazyThreadSafetyMode.NONE) {
        gson.getAdapter(UUID::class.java)
    }

    @Suppress("UNCHECKED_CAST")
    private val listPolygonPointAdapter: TypeAdapter<List<PolygonPoint>> by lazy(LazyThreadSafetyMode.NONE) {
        gson.getAdapter(TypeToken.getParameterized(List::class.java, PolygonPoint::class.java)) as TypeAdapter<List<PolygonPoint>>
    }

    override fun read(reader: JsonReader): Polygon? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        reader.beginObject()
        var id: UUID? = null
        var polygon: List<PolygonPoint>? = null
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                continue
            }
            // An object with an id string and an empty polygon array gives a Polygon with no
            // points, and any other key is skipped.
            when (reader.nextName()) {
                "id" -> id = uuidAdapter.read(reader)
                "polygon" -> polygon = listPolygonPointAdapter.read(reader)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // A missing id or polygon key makes the !! throw NullPointerException, so a partly filled
        // Polygon is never returned.
        return Polygon(
            id = id!!,
            polygon = polygon!!
        )
    }

    override fun write(writer: JsonWriter, polygon: Polygon?) {
        if (polygon == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("id")
        uuidAdapter.write(writer, polygon.id)
        writer.name("polygon")
        listPolygonPointAdapter.write(writer, polygon.polygon)
        writer.endObject()
    }
}
