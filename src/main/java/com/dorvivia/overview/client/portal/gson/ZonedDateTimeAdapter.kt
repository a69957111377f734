/*
 * Writes zoned date-times as their ISO text and reads them back with ZonedDateTime.parse. A value
 * therefore keeps its offset, and for region zones its bracketed zone ID, across a round trip.
 */
package com.dorvivia.overview.client.portal.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

import org.threeten.bp.ZonedDateTime

class ZonedDateTimeAdapter : JsonSerializer<ZonedDateTime>, JsonDeserializer<ZonedDateTime> {

    override fun serialize(src: ZonedDateTime, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src.toString())
    }

    override fun deserialize(rawJson: JsonElement, typeOfT: Type, context: JsonDeserializationContext) : ZonedDateTime {
        // Malformed text throws DateTimeParseException, while JSON objects or arrays fail earlier
        // in asString.
        return ZonedDateTime.parse(rawJson.asString)
    }

}
