package com.dorvivia.overview.client.portal.gson

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import org.threeten.bp.ZoneId

/**
 * Serialize writes src.id and deserialize hands that string back to ZoneId.of, so values round-trip
 * through the id text.
 */
class DateTimeZoneAdapter : JsonDeserializer<ZoneId>, JsonSerializer<ZoneId> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ZoneId? {
        return ZoneId.of(json?.asString)
    }

    override fun serialize(src: ZoneId?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonPrimitive(src?.id)
    }

}
