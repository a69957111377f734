/*
 * Holds an issued token whose expiration timestamp is kept as an unparsed string.
 */
package com.dorvivia.overview.model.profile

data class IntegrationTokenResponse(
        val token: String,
        val expirationTimestamp: String,
        val inaugural: Boolean
)
