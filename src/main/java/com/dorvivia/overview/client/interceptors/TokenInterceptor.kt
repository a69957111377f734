package com.dorvivia.overview.client.interceptors

import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.model.profile.SessionRequest
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Adds the session token to each request. On a 401 the session is renewed once with the stored
 * access id and key through tokenRefreshService, which must not pass through this interceptor, and
 * the request is repeated with the new token. If the renewal is refused the session is cleared
 * and the 401 goes back to the caller, whose error display sends the user to login.
 */
class TokenInterceptor(
        private val authenticationHelper: AuthenticationHelper,
        private val tokenRefreshService: DorviviaPortal
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val sentToken = authenticationHelper.authToken
        val response = chain.proceed(withToken(chain.request(), sentToken))
        if (response.code() != 401) return response

        val newToken = renewToken(sentToken) ?: return response
        response.close()
        return chain.proceed(withToken(chain.request(), newToken))
    }

    /**
     * Synchronized so parallel 401s renew the session once: a request that was sent with an older
     * token only picks up the one already renewed. Returns null when there is nothing to renew
     * with or the renewal is refused. A failing renewal call (e.g. no network) throws.
     */
    @Synchronized
    private fun renewToken(sentToken: String?): String? {
        val currentToken = authenticationHelper.authToken
        if (currentToken != null && currentToken != sentToken) return currentToken

        val accessId = authenticationHelper.accessId ?: return null
        val accessKey = authenticationHelper.accessKey ?: return null
        val sessionResponse = tokenRefreshService.getSession(SessionRequest(accessId, accessKey)).execute()
        val token = sessionResponse.body()?.token
        if (!sessionResponse.isSuccessful || token == null) {
            authenticationHelper.cleanUserSession()
            return null
        }
        authenticationHelper.updateToken(token)
        return token
    }

    private fun withToken(request: Request, token: String?): Request =
            if (token == null) request
            else request.newBuilder().header(AUTHORIZATION_HEADER, "Bearer $token").build()

    companion object {
        const val AUTHORIZATION_HEADER = "Authorization"
    }
}
