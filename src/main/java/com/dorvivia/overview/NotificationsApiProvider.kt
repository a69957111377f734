/*
 * Supplies a NotificationsApi. The locator-backed builder and configuration create a
 * NotificationApiEndpoint bound to the configured portal endpoint using the AUTH_WITH_CHANNEL
 * client, and that endpoint is wrapped in a NotificationsApiClient.
 */
package com.dorvivia.overview

import com.beltenex.needle.Provider
import com.dorvivia.overview.client.RetrofitServiceBuilder
import com.dorvivia.overview.notifications.api.NotificationApiEndpoint
import com.dorvivia.overview.notifications.api.NotificationsApi
import com.dorvivia.overview.notifications.api.NotificationsApiClient

internal class NotificationsApiProvider : Provider<NotificationsApi>() {

    // Each dependency is registered before its locator-backed delegate is created
    init {
        storeDependency(RetrofitServiceBuilder::class.java)
    }
    val serviceBuilder: RetrofitServiceBuilder by Provider.LocatorBasedProperty(RetrofitServiceBuilder::class.java)

    init {
        storeDependency(Configuration::class.java)
    }
    val config: Configuration by Provider.LocatorBasedProperty(Configuration::class.java)

    override fun provide(): NotificationsApi {
        // Both delegated properties are read here, so Configuration and RetrofitServiceBuilder
        // must be resolvable whenever provide is called.
        val endpoint = serviceBuilder.build(
                config.portalEndpoint,
                NotificationApiEndpoint::class.java,
                RetrofitServiceBuilder.UsedHttpClient.AUTH_WITH_CHANNEL
        )
        // The client receives only the built endpoint, not the configuration or builder.
        return NotificationsApiClient(endpoint)
    }
}
