/*
 * Immutable value holding an id, name, app id and access key.
 */
package com.dorvivia.overview.model.profile

data class AccessTokenResponse(val id: String,
                               val name: String,
                               val appId: String,
                               val accessKey: String)
