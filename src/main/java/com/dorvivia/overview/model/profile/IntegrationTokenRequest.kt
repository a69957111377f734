/*
 * Bundles the credentials for a token request; mfaCode defaults to null when omitted.
 */
package com.dorvivia.overview.model.profile

data class IntegrationTokenRequest(
        val email: String,
        val password: String,
        val mfaCode: String? = null
)
