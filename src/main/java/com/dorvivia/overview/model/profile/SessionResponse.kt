/*
 * Token and expiration are kept as raw strings, beside an inaugural flag.
 */
package com.dorvivia.overview.model.profile

data class SessionResponse(
        val token: String,
        val expirationTimestamp: String,
        val inaugural: Boolean
)
