/*
 * Wraps a LaunchDarkly client to read boolean feature flags, follow flag changes and switch the
 * user identity. init must run first because it creates the client for an anonymous user. Until
 * then, flag returns the fallback, and subscribeOnFlag, unsubscribe and updateIdentity log an
 * error and return. subscribeOnFlag keeps one listener per flag in a map and replaces any earlier
 * one. unsubscribe removes that listener from both the client and the map.
 */
package com.beltenex.common.toggle

import android.app.Application

import com.launchdarkly.android.FeatureFlagChangeListener
import com.launchdarkly.android.LDClient
import com.launchdarkly.android.LDConfig
import com.launchdarkly.android.LDUser

import timber.log.Timber

class Toggles: ToggleObserver {
    private lateinit var ldClient: LDClient
    /**
     * Flag key mapped to the listener currently registered for it, kept so it can be unregistered
     * later.
     */
    private val callbacks = HashMap<String, FeatureFlagChangeListener>()

    override fun clearIdentity() {
        // Switches back to the same anonymous user with an empty key that init starts with.
        ldClient.identify(LDUser.Builder("").anonymous(true).build())
    }

    override fun flag(flagName: String, fallback: Boolean): Boolean {
        if (!::ldClient.isInitialized) {
            Timber.e("Uninitialized class Toggles")
            return fallback
        }

        return ldClient.boolVariation(flagName, fallback)
    }

    override fun init(application: Application, apiKey: String) {
        ldClient = LDClient.init(application, LDConfig.Builder()
            .setMobileKey(apiKey)
            .build(),
            LDUser.Builder("").anonymous(true).build(), 0)
    }

    override fun subscribeOnFlag(flag: String, callback: (Boolean) -> Unit) {
        if (!::ldClient.isInitialized) {
            Timber.e("Uninitialized class Toggles")
            return
        }

        val listener: FeatureFlagChangeListener = object: FeatureFlagChangeListener {
            override fun onFeatureFlagChange(flagKey: String?) {
                // Reads the value afresh with false as the fallback, not the caller's; the
                // callback runs only on changes, not when subscribing.
                val value = ldClient.boolVariation(flagKey, false)
                callback(value)
            }
        }

        ldClient.let {
            // Dropping the previous listener first means a second subscribe to the same flag
            // replaces the callback instead of adding another.
            callbacks[flag]?.let { old -> it.unregisterFeatureFlagListener(flag, old) }
            it.registerFeatureFlagListener(flag, listener)
            callbacks[flag] = listener
        }
    }

    fun unsubscribe(flag: String) {
        if (!::ldClient.isInitialized) {
            Timber.e("Uninitialized class Toggles")
            return
        }

        callbacks[flag]?.let {
            ldClient.unregisterFeatureFlagListener(flag, it) }
        callbacks.remove(flag)
    }

    override fun updateIdentity(userId: String, clientId: String, planFeatures: List<String>) {
        if (!::ldClient.isInitialized) {
            Timber.e("Uninitialized class Toggles")
            return
        }

        // Switches the client to a user keyed by clientId, with userId and planFeatures as custom
        // attributes.
        ldClient.identify(LDUser.Builder(clientId)
            .custom("userId", userId)
            .customString("planFeatures", planFeatures)
            .build())
    }
}
