// Stand-in for the LaunchDarkly Android client (com.launchdarkly.android.LDClient), which no registry
// here serves. It is the flag store of this machine: flags come from launchdarkly-flags.json on the
// class path (stubs/data), { "flags": { key: value }, "userFlags": { userKey: { key: value } } },
// where a user's entries override the common ones. A flag that is missing or not a boolean gives the
// caller's fallback. identify() evaluates the flags again for the new user and tells the listeners of
// every flag whose value changed, on the main thread as the real client does. Nothing goes to a server.
package com.launchdarkly.android

import android.app.Application
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class LDClient private constructor(val config: LDConfig, user: LDUser) {

    var user: LDUser = user
        private set

    @Volatile
    private var flags: Map<String, Any?> = flagsFor(user)

    private val listeners = HashMap<String, MutableList<FeatureFlagChangeListener>>()

    fun boolVariation(flagKey: String?, fallback: Boolean): Boolean = flags[flagKey] as? Boolean ?: fallback

    fun identify(user: LDUser) {
        this.user = user
        val old = flags
        flags = flagsFor(user)
        val changed = (old.keys + flags.keys).filter { old[it] != flags[it] }
        for (key in changed) {
            val toCall = synchronized(listeners) { listeners[key]?.toList() }.orEmpty()
            toCall.forEach { listener -> mainHandler.post { listener.onFeatureFlagChange(key) } }
        }
    }

    fun registerFeatureFlagListener(flagKey: String, listener: FeatureFlagChangeListener) {
        synchronized(listeners) { listeners.getOrPut(flagKey) { ArrayList() }.add(listener) }
    }

    fun unregisterFeatureFlagListener(flagKey: String, listener: FeatureFlagChangeListener) {
        synchronized(listeners) { listeners[flagKey]?.remove(listener) }
    }

    companion object {
        private const val FLAGS_FILE = "launchdarkly-flags.json"

        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        /**
         * Gives a client whose flags are already evaluated for [user], so startWaitSeconds has
         * nothing to wait for.
         */
        @JvmStatic
        fun init(application: Application, config: LDConfig, user: LDUser, startWaitSeconds: Int): LDClient =
            LDClient(config, user)

        private fun flagsFor(user: LDUser): Map<String, Any?> {
            val text = LDClient::class.java.classLoader?.getResourceAsStream(FLAGS_FILE)
                ?.use { it.reader().readText() } ?: return emptyMap()
            val json = JSONObject(text)
            val result = HashMap<String, Any?>()
            json.optJSONObject("flags")?.let { result.putAll(it.toMap()) }
            json.optJSONObject("userFlags")?.optJSONObject(user.key)?.let { result.putAll(it.toMap()) }
            return result
        }

        private fun JSONObject.toMap(): Map<String, Any?> =
            keys().asSequence().associateWith { key -> opt(key).takeUnless { it == JSONObject.NULL } }
    }
}
