// Stand-in for the Kontakt.io Android SDK (io.kontakt.mvn:sdk, not served): only the members that
// com/kontakt calls, written from those callers.
package com.kontakt.sdk.android.cloud.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Reads and writes dates as ISO-8601 UTC strings, e.g. 2024-05-01T12:30:00.000Z. */
class UTCDateConverter : TypeAdapter<Date>() {

    private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    override fun write(writer: JsonWriter, value: Date?) {
        if (value == null) writer.nullValue() else writer.value(format().format(value))
    }

    override fun read(reader: JsonReader): Date? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        return format().parse(reader.nextString())
    }
}
