/*
 * Runs only the latest callback, after the timeout passes with no newer click; reset and cancel
 * swap in an empty callback.
 */
package com.beltenex.common.views

import com.beltenex.common.coroutines.AndroidContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Debouncer(private val timeout: Long) {

    private var callback: () -> Unit = {}
    @Volatile
    private var job: Job? = null

    fun reset() {
        callback = {}
    }

    fun cancel() {
        callback = {}
        job?.cancel()
    }

    // Drops any pending call and runs the given callback once the timeout has passed.
    fun click(callback: () -> Unit) {
        job?.cancel()
        this.callback = callback
        job = CoroutineScope(AndroidContext).launch {
            delay(timeout)
            // Reads the field when the delay ends, so a reset meanwhile makes this run do nothing.
            this@Debouncer.callback.invoke()
        }
    }

}
