package com.dorvivia.overview.client.portal.gson

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Handles exactly customizedClass (not its subclasses) with the adapter Gson would otherwise use,
 * and lets a subclass adjust the JSON tree before it is written (beforeWrite) and the object after
 * it was read (afterCreate). JSON null stays null and skips both hooks.
 */
abstract class CustomizedTypeAdapterFactory<C : Any>(private val customizedClass: Class<C>) : TypeAdapterFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
            if (type.rawType == customizedClass) customizeAdapter(gson, type as TypeToken<C>) as TypeAdapter<T>
            else null

    private fun customizeAdapter(gson: Gson, type: TypeToken<C>): TypeAdapter<C> {
        val delegate = gson.getDelegateAdapter(this, type)
        val elementAdapter = gson.getAdapter(JsonElement::class.java)
        return object : TypeAdapter<C>() {
            override fun write(out: JsonWriter, value: C?) {
                val tree = delegate.toJsonTree(value)
                if (value != null) beforeWrite(gson, value, tree)
                elementAdapter.write(out, tree)
            }

            override fun read(reader: JsonReader): C? {
                val tree = elementAdapter.read(reader)
                val created = delegate.fromJsonTree(tree) ?: return null
                return afterCreate(gson, tree, created)
            }
        }
    }

    /**
     * Called with the tree the delegate made from source; changes to toSerialize are written.
     */
    protected open fun beforeWrite(gson: Gson, source: C, toSerialize: JsonElement) {
    }

    /**
     * Called with the tree that was read and the object the delegate made from it; the returned
     * object is the result.
     */
    protected open fun afterCreate(gson: Gson, deserialized: JsonElement, created: C): C = created
}
