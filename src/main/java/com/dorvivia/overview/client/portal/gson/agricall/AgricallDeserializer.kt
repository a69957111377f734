package com.dorvivia.overview.client.portal.gson.agricall

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.dorvivia.overview.client.portal.gson.GsonProvider
import com.dorvivia.overview.model.AgricallResponse
import java.lang.reflect.Type
import kotlin.reflect.KParameter
import kotlin.reflect.jvm.javaType
import timber.log.Timber

class AgricallDeserializer<T : AgricallResponse> : JsonDeserializer<T> {
    private val gson get() = GsonProvider.gson

    @Suppress("UNCHECKED_CAST")
    private fun readJsonParameters(params: List<KParameter>, responses: JsonObject): Map<KParameter, Any?> {
        return params.mapNotNull { it to try {
            // Reads responses[name].body as the parameter's type; a missing entry throws and
            // becomes null, or is left out when the parameter is optional.
            gson.fromJson<Any?>(responses[it.name].asJsonObject["body"], it.type.javaType)
        } catch (e: Exception) {
            // Only non-optional parameters are logged and yield null; optional ones keep their default.
            if (!it.isOptional) {
                Timber.e(e, "Unable to read non-optional field  ${it.name} from Agricall endpoint")
            } else {
                return@mapNotNull null
            }
            null
        } }.toMap()
    }

    /**
     * Every entry must hold an integer status, or this throws.
     */
    private fun readResponseCodes(responses: JsonObject): Map<String, Int> =
            responses.entrySet().map { it.key to it.value.asJsonObject["status"].asJsonPrimitive.asInt }.toMap()

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): T {
        // Only the first constructor is used, and type must be a Class.
        val constructor = Class.forName((type as Class<*>).name).kotlin.constructors.first()
        val parameters = constructor.parameters
        // T must declare responseCodes, or first throws; it receives every entry's status.
        val responseCodesParam = parameters.first { it.name == "responseCodes" }
        val filteredParams = parameters.filterNot { it == responseCodesParam }
        val jsParams = (json as JsonObject)["responses"] as JsonObject

        // Constructor arguments are passed by parameter; omitted optional ones use their defaults
        return (readJsonParameters(filteredParams, jsParams) + (responseCodesParam to readResponseCodes(jsParams)))
                .let { constructor.callBy(it) } as T
    }
}
