/*
 * Contract for showing short messages with an optional labelled action, cancelling them, and
 * starting activities for the caller.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.content.Intent
import android.support.annotation.StringRes

interface MessageDisplay {
    class Action(@StringRes val resId: Int, val callback: () -> Unit)

    fun showMessage(message: String, length: Int, action: Action? = null)

    fun showMessage(resId: Int, length: Int, action: Action? = null)

    fun cancelMessage()

    fun startActivity(intent: Intent)
}
