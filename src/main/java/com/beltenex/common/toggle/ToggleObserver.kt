package com.beltenex.common.toggle

import android.app.Application

/**
 * Feature-flag client: init once with the application and the API key, then read flags, listen
 * for their changes and tell it who the current user and client are.
 */
interface ToggleObserver {
    fun init(application: Application, apiKey: String)

    /**
     * Returns fallback when the flag cannot be read.
     */
    fun flag(flagName: String, fallback: Boolean): Boolean

    fun subscribeOnFlag(flag: String, callback: (Boolean) -> Unit)

    fun updateIdentity(userId: String, clientId: String, planFeatures: List<String>)

    /**
     * Goes back to an anonymous user, e.g. after logout.
     */
    fun clearIdentity()
}
