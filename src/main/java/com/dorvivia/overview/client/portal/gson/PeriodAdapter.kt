/*
 * Maps Period to and from its ISO-8601 text, which starts with P and lists years, months and days.
 * A period of one year and two days is written as P1Y2D and read back by Period.parse.
 */
package com.dorvivia.overview.client.portal.gson

import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import org.threeten.bp.Period

class PeriodAdapter : JsonDeserializer<Period>, JsonSerializer<Period> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Period? {
        return Period.parse(json.asString)
    }

    override fun serialize(src: Period, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src.toString())
    }

}
