/*
 * Forwards ERROR-priority Timber logs to ErrorReporting, skipping cancellations and
 * missing-network errors. Each report carries the tag when present, the message and a fixed source
 * marker. When an HttpException appears anywhere in the throwable's cause chain, its request URL,
 * status code and error body are added as well.
 */
package com.dorvivia.overview.reporting

import android.util.Log

import com.dorvivia.overview.core.ErrorReporting
import com.dorvivia.overview.model.NoNetworkException

import java.util.concurrent.CancellationException

import retrofit2.HttpException

import timber.log.Timber

class ErrorReportingTree(val errorReporting: ErrorReporting) : Timber.Tree() {

    // Walks the cause chain, stopping when a throwable is its own cause
    private inline fun <reified T : Throwable> Throwable?.findCauseOfType(): T? {
        var current = this
        while (current != null) {
            // The type check is reified, so T is tested directly against each link of the chain.
            if (current is T) return current
            val cause = current.cause
            if (current == cause) return null
            current = cause
        }
        return null
    }

    /**
     * Only the top-level throwable is checked, so a CancellationException that appears only as a
     * cause is still reported.
     */
    private fun shouldBeIgnored(throwable: Throwable): Boolean {
        return (throwable is CancellationException
                || throwable is NoNetworkException)
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Every lower priority returns at once without reporting.
        if (priority != Log.ERROR) return
        if (t != null && shouldBeIgnored(t)) return

        val params = hashMapOf<String, String>()
        tag?.let { params["tag"] = it }
        params["message"] = message
        params["source"] = "timber"
        // The first HttpException found from t inward wins; with none, or with t null, nothing is
        // added. For example, an IOException caused by a 404 HttpException adds statusCode "404".
        params.putAll(t.findCauseOfType<HttpException>().toParams())
        errorReporting.report(t, params)
    }

    /**
     * Reading the error body with string() consumes it. "None" is used when there is no error
     * body.
     */
    private fun HttpException?.toParams(): List<Pair<String, String>> {
        if (this == null) return emptyList()
        return listOf(
                "url" to response().raw().request().url().toString(),
                "statusCode" to response().code().toString(),
                "retrofitMessage" to (response()?.errorBody()?.string() ?: "None")
        )
    }
}
