/*
 * A coroutine exception handler that logs uncaught failures to Timber as warnings, skips
 * cancellation, and can throw them again.
 */
package com.beltenex.common.coroutines

import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

object TimberExceptionHandler
	: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

	// When true, a logged exception is thrown again from handleException. It is volatile so that a
	// change made on one thread is seen on another.
	@Volatile
	var rethrowAsyncExceptions: Boolean = false

	override fun handleException(context: CoroutineContext, exception: Throwable) {
		if (exception !is CancellationException) {
			Timber.w(exception, "CoroutineException")
			if (rethrowAsyncExceptions) throw exception
		}
	}
}
