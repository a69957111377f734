/*
 * A shared main-thread coroutine context that logs failures through Timber, and a lookup of the
 * job held by a view's context object.
 */
package com.beltenex.common.coroutines

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlin.coroutines.CoroutineContext

val AndroidContext: CoroutineContext = Dispatchers.Main + TimberExceptionHandler

val View.contextJob: Job
    get() = ((context as? JobHolder)?.job) ?: NonCancellable
