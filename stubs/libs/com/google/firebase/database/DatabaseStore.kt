// Part of the Firebase Realtime Database stand-in (no registry here serves the library): the in-memory
// tree of values behind FirebaseDatabase, read at first use from firebase-database.json on the class
// path (stubs/data), and the value listeners, called on the main thread after each write that touches
// their path.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject

internal object DatabaseStore {

    private const val DATA_FILE = "firebase-database.json"

    private val root: MutableMap<String, Any?> by lazy { load() }
    private val listeners = ArrayList<Pair<List<String>, ValueEventListener>>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private var lastKeyTime = 0L
    private var keyCounter = 0

    fun split(path: String) = path.split('/').filter { it.isNotEmpty() }

    @Synchronized
    fun newKey(): String {
        val now = System.currentTimeMillis()
        keyCounter = if (now == lastKeyTime) keyCounter + 1 else 0
        lastKeyTime = now
        return "-%013d%04d".format(now, keyCounter)
    }

    fun addListener(path: List<String>, listener: ValueEventListener) {
        synchronized(this) { listeners.add(path to listener) }
        deliver(path, listener)
    }

    @Synchronized
    fun removeListener(listener: ValueEventListener) {
        listeners.removeAll { it.second === listener }
    }

    fun write(path: List<String>, value: Any?) {
        val affected = synchronized(this) {
            if (path.isEmpty()) {
                root.clear()
                (normalize(value) as? Map<*, *>)?.forEach { (k, v) -> root[k.toString()] = v }
            } else {
                var node = root
                for (key in path.dropLast(1)) {
                    @Suppress("UNCHECKED_CAST")
                    node = node[key] as? MutableMap<String, Any?> ?: LinkedHashMap<String, Any?>().also { node[key] = it }
                }
                val normalized = normalize(value)
                if (normalized == null) node.remove(path.last()) else node[path.last()] = normalized
            }
            // A listener hears a write at its own path, above it or below it.
            listeners.filter { (at, _) -> startsWith(at, path) || startsWith(path, at) }
        }
        affected.forEach { (at, listener) -> deliver(at, listener) }
    }

    /** The value is read now, the listener hears it on the main thread unless removed before. */
    private fun deliver(path: List<String>, listener: ValueEventListener) {
        val snapshot = DataSnapshot(path.lastOrNull(), read(path))
        mainHandler.post {
            val stillListening = synchronized(this) { listeners.any { it.second === listener && it.first == path } }
            if (stillListening) listener.onDataChange(snapshot)
        }
    }

    @Synchronized
    private fun read(path: List<String>): Any? {
        var node: Any? = root
        for (key in path) node = (node as? Map<*, *>)?.get(key)
        return copy(node)
    }

    private fun startsWith(path: List<String>, prefix: List<String>) =
        path.size >= prefix.size && path.subList(0, prefix.size) == prefix

    /** Maps become mutable string-keyed nodes without null entries; whole numbers become Long. */
    private fun normalize(value: Any?): Any? = when (value) {
        null -> null
        is Map<*, *> -> LinkedHashMap<String, Any?>().apply {
            value.forEach { (k, v) -> normalize(v)?.let { put(k.toString(), it) } }
        }.takeIf { it.isNotEmpty() }
        is List<*> -> value.map { normalize(it) }
        is Int -> value.toLong()
        is Short -> value.toLong()
        is Byte -> value.toLong()
        is Float -> value.toDouble()
        else -> value
    }

    private fun copy(value: Any?): Any? = when (value) {
        is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to copy(v) }
        is List<*> -> value.map { copy(it) }
        else -> value
    }

    private fun load(): MutableMap<String, Any?> {
        val text = DatabaseStore::class.java.classLoader?.getResourceAsStream(DATA_FILE)
            ?.use { it.reader().readText() } ?: return LinkedHashMap()
        @Suppress("UNCHECKED_CAST")
        return normalize(fromJson(JSONObject(text))) as? MutableMap<String, Any?> ?: LinkedHashMap()
    }

    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
