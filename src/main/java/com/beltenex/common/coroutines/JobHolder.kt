/*
 * Lets the owner of a Job launch main-thread coroutines as children of that job, so cancelJob
 * cancels all of them.
 */
package com.beltenex.common.coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

interface JobHolder {
    val job: Job

    fun cancelJob() {
        job.cancel()
    }

    /**
     * Each call builds a new scope from AndroidContext plus job; a given context overrides the
     * matching elements.
     */
    fun launch(context: CoroutineContext? = null,
               start: CoroutineStart = CoroutineStart.DEFAULT,
               block: suspend CoroutineScope.() -> Unit): Job = CoroutineScope(AndroidContext + job).launch(context
            ?: EmptyCoroutineContext, start, block)
}
