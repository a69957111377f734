/*
 * Base Gson adapter for report values that stores each value as a single JSON primitive of its raw
 * value and rebuilds it from that primitive's string form. Subclasses only supply create, which
 * turns the string into their concrete value type.
 */
package com.dorvivia.overview.client.portal.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.dorvivia.overview.model.reports.ReportValue

import java.lang.reflect.Type

abstract class ReportValueAdapter<T : ReportValue<*>> : JsonDeserializer<T>, JsonSerializer<T> {

    override fun serialize(src: @UnsafeVariance T, typeOfSrc: Type, context: JsonSerializationContext): JsonPrimitive =
            JsonPrimitive(src.rawValue)

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): T {
        // asString fails for objects and arrays, so only primitive JSON is accepted; numbers and
        // booleans arrive as their text.
        val str = json.asString
        return create(str)
    }

    /**
     * Receives the JSON text unchanged, so parsing and validation are left to the subclass.
     */
    abstract fun create(raw: String): T
}
