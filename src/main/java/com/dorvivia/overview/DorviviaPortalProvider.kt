/*
 * Builds the DorviviaPortal service: a Retrofit endpoint for config.portalEndpoint using the
 * AUTH_WITH_CHANNEL client, wrapped with the session manager in DorviviaPortalImpl. Each init
 * block registers a dependency class, and the delegated property below it reads that same class
 * through LocatorBasedProperty, so provide() needs all three to resolve.
 */
package com.dorvivia.overview

import com.beltenex.needle.Provider
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.client.RetrofitServiceBuilder
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.client.portal.DorviviaPortalEndpoint
import com.dorvivia.overview.client.portal.DorviviaPortalImpl

internal class DorviviaPortalProvider : Provider<DorviviaPortal>() {

    init {
        // The class registered here must match the one passed to the LocatorBasedProperty just
        // below; keep each pair together when adding dependencies.
        storeDependency(RetrofitServiceBuilder::class.java)
    }
    val serviceBuilder: RetrofitServiceBuilder by LocatorBasedProperty(RetrofitServiceBuilder::class.java)

    init {
        storeDependency(Configuration::class.java)
    }
    val config: Configuration by LocatorBasedProperty(Configuration::class.java)

    /**
     * Third dependency, used only when building DorviviaPortalImpl in provide().
     */
    init {
        storeDependency(SessionManager::class.java)
    }
    val sessionManager: SessionManager by LocatorBasedProperty(SessionManager::class.java)


    override fun provide(): DorviviaPortal {
        // Config supplies the URL and RetrofitServiceBuilder chooses the HTTP client; changing the
        // client constant changes how requests are authenticated.
        val endpoint = serviceBuilder.build(config.portalEndpoint,
                DorviviaPortalEndpoint::class.java,
                RetrofitServiceBuilder.UsedHttpClient.AUTH_WITH_CHANNEL
        )
        return DorviviaPortalImpl(endpoint, sessionManager)
    }
}
