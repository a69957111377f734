package com.dorvivia.overview

import com.beltenex.needle.Provider
import com.beltenex.needle.SingletonProvider
import com.google.gson.Gson
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.client.RetrofitServiceBuilder

import okhttp3.logging.HttpLoggingInterceptor

class RetrofitServiceBuilderProvider : SingletonProvider<RetrofitServiceBuilder>() {

    // Each dependency is registered before its locator-backed delegate is created
    init {
        storeDependency(SessionManager::class.java)
    }
    val sessionManager: SessionManager by Provider.LocatorBasedProperty(SessionManager::class.java)

    init {
        storeDependency(Configuration::class.java)
    }
    val config: Configuration by Provider.LocatorBasedProperty(Configuration::class.java)

    init {
        storeDependency(Gson::class.java)
    }
    val gson: Gson by Provider.LocatorBasedProperty(Gson::class.java)

    /**
     * The value is looked up by name when the provider is constructed, so the string must match a
     * constant name of HttpLoggingInterceptor.Level exactly.
     */
    val logLevel: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.valueOf("NONE")

    override fun create(): RetrofitServiceBuilder {
        // The same sessionManager fills two separate constructor parameters.
        return RetrofitServiceBuilder(
                config.portalEndpoint,
                sessionManager,
                gson,
                logLevel,
                sessionManager
        )
    }
}
