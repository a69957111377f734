/*
 * Immutable value holding an access name, app id and user password.
 */
package com.dorvivia.overview.model.profile

data class AccessTokenRequest(val accessName: String,
                              val appId: String,
                              val userPassword: String)
