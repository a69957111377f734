/*
 * Maps Instant to and from ISO-8601 instant text in UTC. Writing formats the value with
 * ISO_INSTANT and passes the string through the context, which gives a JSON string. Reading uses
 * Instant.parse, which expects that same format, so values round-trip.
 */
package com.dorvivia.overview.client.portal.gson

import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.Instant

class InstantAdapter : JsonDeserializer<Instant>, JsonSerializer<Instant> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Instant {
        return Instant.parse(json.asString)
    }

    override fun serialize(src: Instant, type: Type?, context: JsonSerializationContext): JsonElement {
        return context.serialize(DateTimeFormatter.ISO_INSTANT.format(src))
    }
}
