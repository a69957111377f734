/*
 * Shows one styled snackbar at a time in an activity, as its MessageDisplay. Both showMessage
 * overloads return early while a snackbar is held. Otherwise they build one through StyledSnackbar
 * and attach a dismiss callback that clears the held reference, so a later call can show.
 * Snackbars attach to the coordinator layout with the given id when it is found, and to the
 * activity's content view otherwise.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.app.Activity
import android.content.Intent
import android.support.annotation.IdRes
import android.support.annotation.StringRes
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.view.View

/**
 * Displays styled [Snackbar] messages in the given [activity], one at a time.
 */
class SnackbarDisplay(
        val activity: Activity,
        @IdRes private val coordinatorLayoutResId: Int? = null
) : MessageDisplay {
    /**
     * Holds the snackbar now on screen; while it is non-null, new messages are dropped.
     */
    private var snackbar: Snackbar? = null

    private fun buildStyledSnackBar(
            @StringRes stringResId: Int,
            length: Int
    ): Snackbar {
        val defaultContent = activity.window.decorView.findViewById<View>(android.R.id.content)
        // Falls back to the content root when no id was given or findViewById returns null.
        return StyledSnackbar.make(getCoordinatorLayout() ?: defaultContent, stringResId, length).withOnDismissCallback()
    }

    private fun buildStyledSnackBar(
            text: String,
            length: Int
    ): Snackbar {
        val defaultContent = activity.window.decorView.findViewById<View>(android.R.id.content)
        return StyledSnackbar.make(getCoordinatorLayout() ?: defaultContent, text, length).withOnDismissCallback()
    }

    private fun getCoordinatorLayout() =
            coordinatorLayoutResId?.let { activity.findViewById<CoordinatorLayout>(it) }

    /**
     * Returns the same snackbar so the callback can be attached inline while building.
     */
    private fun Snackbar.withOnDismissCallback(): Snackbar {
        // The identity check below ignores a late dismissal of an older snackbar, so it cannot
        // clear a newer one already stored.
        addCallback(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                super.onDismissed(transientBottomBar, event)
                // Clears the slot on any dismissal of the current snackbar, such as timeout, swipe
                // or action, so the next message can show.
                if (snackbar === this@withOnDismissCallback) snackbar = null
            }
        })
        return this
    }

    override fun cancelMessage() {
        snackbar?.dismiss()
        // Clears at once, not in onDismissed, so a showMessage call right after cancelling is not
        // dropped.
        snackbar = null
    }

    override fun showMessage(
            message: String,
            length: Int,
            action: MessageDisplay.Action?
    ) {
        // Messages that arrive while one is showing are discarded, not queued.
        if (snackbar != null) return

        snackbar = buildStyledSnackBar(message, length)
        snackbar?.apply {
            // The action label comes from ac.resId, and tapping it runs ac.callback.
            action?.let { ac -> setAction(ac.resId) { ac.callback.invoke() } }
            show()
        }
    }

    override fun showMessage(
            resId: Int,
            length: Int,
            action: MessageDisplay.Action?
    ) {
        if (snackbar != null) return

        snackbar = buildStyledSnackBar(resId, length)
        snackbar?.apply {
            action?.let { ac -> setAction(ac.resId) { ac.callback.invoke() } }
            show()
        }
    }

    /**
     * Delegates directly to the held activity.
     */
    override fun startActivity(intent: Intent) {
        activity.startActivity(intent)
    }
}
