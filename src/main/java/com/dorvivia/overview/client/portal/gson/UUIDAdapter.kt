/*
 * Stores UUIDs as their standard hyphenated text and parses that text back.
 */
package com.dorvivia.overview.client.portal.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type
import java.util.UUID

class UUIDAdapter : JsonSerializer<UUID>, JsonDeserializer<UUID> {

    /**
     * Serializing the string through the context yields a JSON string primitive.
     */
    override fun serialize(src: UUID, typeOfSrc: Type, context: JsonSerializationContext): JsonElement = context.serialize(src.toString())

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): UUID {
        val uuidStr = json.asString

        // Text that is not a valid UUID makes fromString throw IllegalArgumentException, which
        // fails the enclosing parse.
        return UUID.fromString(uuidStr)
    }

}
