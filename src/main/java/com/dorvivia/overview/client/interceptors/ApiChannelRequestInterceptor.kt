package com.dorvivia.overview.client.interceptors

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Marks each request with a random API channel token and, once a client is open, with the id of
 * that client, since the API calls themselves carry no client id.
 */
class ApiChannelRequestInterceptor(private val authenticationHelper: AuthenticationHelper) : Interceptor {

    private val headerGenerator = ApiChannelHeaderGenerator()

    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest = chain.request().newBuilder()
        newRequest.header(CHANNEL_HEADER, headerGenerator.generate())
        authenticationHelper.currentClient?.let { newRequest.header(CLIENT_HEADER, it.id) }

        return chain.proceed(newRequest.build())
    }

    companion object {
        const val CHANNEL_HEADER = "Api-Channel"
        const val CLIENT_HEADER = "Client-Id"
    }
}
