// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig, the API
// with activateFetched()), which no registry here serves. An in-memory store: fetch() reads the values
// of firebase-remote-config.json on the class path (stubs/data, { key: value }), activateFetched()
// makes the fetched values the active ones, and getString() reads an active value, else the default,
// else "". Nothing goes to a server.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

class FirebaseRemoteConfig private constructor() {

    private val defaults = HashMap<String, String>()
    private val active = HashMap<String, String>()
    private var fetched: Map<String, String>? = null

    @Synchronized
    fun setDefaults(defaults: Map<String, Any>) {
        this.defaults.clear()
        defaults.forEach { (key, value) -> this.defaults[key] = value.toString() }
    }

    /** The task is already complete; it fails if the data file cannot be read. */
    fun fetch(): Task<Void> {
        val values = try {
            readValues()
        } catch (e: Exception) {
            return Tasks.forException(e)
        }
        synchronized(this) { fetched = values }
        return Tasks.forResult(null)
    }

    /** False when nothing was fetched since the last activation. */
    @Synchronized
    fun activateFetched(): Boolean {
        val values = fetched ?: return false
        active.clear()
        active.putAll(values)
        fetched = null
        return true
    }

    @Synchronized
    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    private fun readValues(): Map<String, String> {
        val text = javaClass.classLoader?.getResourceAsStream(VALUES_FILE)?.use { it.reader().readText() }
            ?: throw IllegalStateException("$VALUES_FILE is not on the class path")
        val json = JSONObject(text)
        return json.keys().asSequence().associateWith { json.get(it).toString() }
    }

    companion object {
        private const val VALUES_FILE = "firebase-remote-config.json"

        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}
