package com.dorvivia.overview.client.interceptors

import com.dorvivia.overview.model.NoNetworkException
import okhttp3.Interceptor
import okhttp3.Response
import java.net.UnknownHostException

/**
 * Without a network the host name cannot be resolved; that failure is raised as
 * NoNetworkException, which the error displays show as "no network" and error reporting skips.
 * Other I/O failures pass through unchanged.
 */
class NoInternetInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            return chain.proceed(chain.request())
        } catch (e: UnknownHostException) {
            throw NoNetworkException(e.message).apply { initCause(e) }
        }
    }
}
