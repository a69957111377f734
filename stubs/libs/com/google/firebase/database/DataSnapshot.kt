// Stand-in for Firebase Realtime Database (com.google.firebase.database.DataSnapshot), which no
// registry here serves: a copy of the value at one path. value is null where nothing is stored, a
// Map<String, Any?> for a node with children, else the String, Long, Double, Boolean or List stored.
package com.google.firebase.database

class DataSnapshot internal constructor(val key: String?, val value: Any?) {

    fun child(path: String): DataSnapshot {
        val keys = DatabaseStore.split(path)
        var node: Any? = value
        for (key in keys) node = (node as? Map<*, *>)?.get(key)
        return DataSnapshot(keys.lastOrNull() ?: key, node)
    }
}
