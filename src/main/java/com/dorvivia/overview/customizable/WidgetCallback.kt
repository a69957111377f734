/*
 * Lets widget code report errors, offer a restore action through a snackbar, and request a scroll.
 */
package com.dorvivia.overview.customizable

interface WidgetCallback {
    fun onError(t: Throwable)
    fun showRestoreWidgetSnackbar(action: () -> Unit)
    fun scrollToPosition(position: Int)
}
