/*
 * Immutable pair of non-null access id and access key strings.
 */
package com.dorvivia.overview.model.profile

data class SessionRequest(
        val accessId: String,
        val accessKey: String
)
