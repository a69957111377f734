/*
 * Provides the single Settings instance: a SharedPrefSettings over the "app-settings" preferences
 * file, using the located Gson. Context and Gson are registered as dependencies while the provider
 * is constructed.
 */
package com.dorvivia.overview

import android.content.Context

import com.beltenex.needle.Provider
import com.beltenex.needle.SingletonProvider
import com.google.gson.Gson
import com.dorvivia.overview.core.Settings
import com.dorvivia.overview.settings.SharedPrefSettings

class SettingsProvider : SingletonProvider<Settings>() {

    /**
     * MODE_PRIVATE keeps the file to this app; its name differs from StorageProvider's
     * "app-prefs", so settings and storage keys never collide.
     */
    override fun create() = SharedPrefSettings(
        sharedPreferences = context.getSharedPreferences("app-settings", Context.MODE_PRIVATE),
        gson = gson
    )

    private val context by run<Provider.LocatorBasedProperty<Context>> {
        storeDependency(Context::class.java)
        Provider.LocatorBasedProperty(Context::class.java)
    }
    private val gson by run<Provider.LocatorBasedProperty<Gson>> {
        storeDependency(Gson::class.java)
        Provider.LocatorBasedProperty(Gson::class.java)
    }
}
