package com.dorvivia.overview.client.interceptors

import com.dorvivia.overview.model.profile.Client
import com.dorvivia.overview.model.profile.Profile

/**
 * The session state the interceptors read and renew. SessionManager implements it on top of the
 * app storage.
 */
interface AuthenticationHelper {
    val authToken: String?
    val accessKey: String?
    val accessId: String?
    val currentProfile: Profile?
    val currentClient: Client?

    fun updateToken(token: String)

    fun cleanUserSession()
}
