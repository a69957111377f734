package com.beltenex.common.framework.activities

import android.util.Log
import com.google.gson.Gson

/**
 * Denotes that an activity has a state, that is retained through activity recreation
 */
interface HasPersistedStateGson<T : ActivityState> : HasPersistedState<T> {
    override fun deserialize(bytes: ByteArray, cls: Class<T>): T? {
        // Kotlin's String(bytes) and toByteArray() both use UTF-8, so the JSON round-trips
        // unchanged.
        val input = String(bytes)
        Log.d("HasPersistedState", "Loaded with state: $input")
        // Empty JSON yields null, which leaves the current state in place.
        return gson.fromJson(input, cls)
    }

    override fun serialize(obj: T): ByteArray {
        val json: String = gson.toJson(obj)
        return json.toByteArray()
    }

    val gson: Gson
}
