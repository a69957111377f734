/*
 * Provides the single AppStorage as a SharedPreferencesStorage on the private "app-prefs"
 * preferences file. Context is registered as its one dependency when the provider is constructed.
 */
package com.dorvivia.overview

import android.content.Context

import com.beltenex.needle.Provider
import com.beltenex.needle.SingletonProvider
import com.dorvivia.overview.storage.AppStorage
import com.dorvivia.overview.storage.SharedPreferencesStorage

class StorageProvider : SingletonProvider<AppStorage>() {

    override fun create() = SharedPreferencesStorage(
        context.getSharedPreferences("app-prefs", Context.MODE_PRIVATE)
    )

    val context by run<Provider.LocatorBasedProperty<Context>> {
        storeDependency(Context::class.java)
        Provider.LocatorBasedProperty(Context::class.java)
    }
}
