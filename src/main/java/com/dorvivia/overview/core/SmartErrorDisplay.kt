/*
 * Turns any throwable into one of a few display actions that implementers provide. handleError
 * logs cancellations at debug level and stops, then classifies every other error by type: host
 * lookup and TLS failures show a no-network message, while timeouts and broken sockets, streams or
 * connections show a network message. HTTP errors are first parsed for a backend error body and
 * otherwise fall back to status-code handling. A failure inside the display step is caught and
 * logged, so it does not propagate out of handleError.
 */
package com.dorvivia.overview.core

import com.beltenex.common.framework.ErrorDisplay
import com.google.gson.Gson
import com.dorvivia.overview.model.BackendException
import com.dorvivia.overview.model.ErrorCode
import com.dorvivia.overview.model.NetworkException
import com.dorvivia.overview.model.NoNetworkException

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Date
import java.util.concurrent.CancellationException

import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

import okhttp3.internal.http2.StreamResetException

import retrofit2.HttpException

import timber.log.Timber

interface SmartErrorDisplay : ErrorDisplay {

    override fun handleError(error: Throwable) {

        // Coroutine cancellation uses this same exception class, so cancelled work is treated as
        // expected and is never shown to the user.
        if (error is CancellationException) {
            return Timber.d(error, "Cancelled work")
        }

        // Any exception thrown by the display callbacks is caught here, so showing one error
        // cannot crash the caller.
        try {
            unsafeShowError(error)
        } catch (e: Throwable) {
            Timber.e(e, "ErrorDisplay", "Error while displaying error")
        }
    }

    // ordering matters - subclasses are checked before their superclasses
    fun unsafeShowError(throwable: Throwable) = when (throwable) {
        is NoNetworkException -> showNoNetworkError()
        is UnknownHostException -> showNoNetworkError()
        is SSLHandshakeException -> showNoNetworkError()
        is SSLException -> showNoNetworkError()
        is SocketTimeoutException -> showNetworkError()
        is NetworkException -> showNetworkError()
        is SocketException -> showNetworkError()
        is StreamResetException -> showNetworkError()
        is ConnectException -> showNetworkError()
        is HttpException -> dispatchHttpException(throwable)

        else -> handleUnknownError(throwable)
    }

    /**
     * An HTTP error whose body parses into a known backend error goes to handleBackendError;
     * otherwise the raw status code, for example 401 or 500, goes to handleHttpErrorCode.
     */
    private fun dispatchHttpException(httpException: HttpException) {
        val backendException: BackendException? = mapToBackendException(httpException)

        when {
            backendException != null -> handleBackendError(backendException)
            else -> handleHttpErrorCode(httpException.code(), httpException)
        }
    }

    companion object {
        private val gson = Gson()

        /**
         * Expects a JSON body whose top-level error object holds code, description, messages, web
         * request id and time. Reading the body consumes the response stream, so it cannot be read
         * again afterwards. Any failure, including a missing body or malformed JSON, yields null.
         */
        private fun mapToBackendException(httpException: HttpException): BackendException? {
            return try {
                val json = gson.fromJson(httpException.response().errorBody()?.string(), BackendExceptionWrapper::class.java)
                    .error

                // valueOf throws for a code string that is not an ErrorCode name; the catch turns
                // this into null, so unknown codes fall back to status-code handling.
                val errorCode = ErrorCode.valueOf(json.code)
                BackendException(errorCode, json.description, json.messages, json.webRequestId, json.time)
            } catch (e: Exception) {
                null
            }
        }

        private data class BackendExceptionWrapper(val error: BackendExceptionJson)
        private data class BackendExceptionJson(
                val code: String,
                val description: String,
                val messages: List<String>,
                val webRequestId: String,
                val time: Date
        )
    }

    fun showNoNetworkError()
    fun showNetworkError()
    fun handleBackendError(error: BackendException)
    fun handleUnknownError(error: Throwable)
    fun handleUnauthorised()
}
