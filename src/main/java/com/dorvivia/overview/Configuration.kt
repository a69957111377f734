package com.dorvivia.overview

import android.content.Context

/**
 * Where the app's servers are and the keys it presents to them. The values ship with the app as
 * resources (res/values/config.xml).
 */
data class Configuration(
    val portalEndpoint: String,
    val surveysEndpoint: String,
    val supportEndpoint: String,
    val freshDeskApiKey: String,
    val launchDarklyApiKey: String,
    val clientId: String,
    val guestLogin: String,
    val guestPassword: String
) {
    constructor(context: Context) : this(
        portalEndpoint = context.getString(R.string.config_portal_endpoint),
        surveysEndpoint = context.getString(R.string.config_surveys_endpoint),
        supportEndpoint = context.getString(R.string.config_support_endpoint),
        freshDeskApiKey = context.getString(R.string.config_fresh_desk_api_key),
        launchDarklyApiKey = context.getString(R.string.config_launch_darkly_api_key),
        clientId = context.getString(R.string.config_client_id),
        guestLogin = context.getString(R.string.config_guest_login),
        guestPassword = context.getString(R.string.config_guest_password)
    )
}
