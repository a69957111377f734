/*
 * Adds HTTP Basic authentication to each request that passes through it: the API key is the user
 * name, a constant string is the password, and any existing Authorization header is replaced.
 */
package com.dorvivia.overview.activities.freshdesk.client

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

class FreshDeskAuthInterceptor(apiKey: String) : Interceptor {
    private val credentials = Credentials.basic(apiKey, "X")

    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest = chain.request().newBuilder()
        newRequest.header("Authorization", credentials)

        return chain.proceed(newRequest.build())
    }
}
