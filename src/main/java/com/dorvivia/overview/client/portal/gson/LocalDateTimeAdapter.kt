/*
 * Maps LocalDateTime to and from JSON strings for the shared Gson configuration, which registers
 * it for the exact LocalDateTime class.
 */
package com.dorvivia.overview.client.portal.gson

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import org.threeten.bp.LocalDateTime

/**
 * Writes toString() output; reading back only works if LocalDateTime.parse here accepts that same
 * text.
 */
class LocalDateTimeAdapter : JsonDeserializer<LocalDateTime>, JsonSerializer<LocalDateTime> {
    /**
     * LocalDateTime.parse uses the ISO local date-time format, so text that carries an offset or
     * zone makes it throw a DateTimeParseException.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): LocalDateTime {
        return LocalDateTime.parse(json.asString)
    }

    override fun serialize(src: LocalDateTime, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src.toString())
    }

}
