package com.dorvivia.overview.sharedUi.reusable

import android.app.Dialog
import android.view.WindowManager

/**
 * Shows the dialog stretched to the full width of its window.
 */
fun Dialog.showWithFullWidth() {
    val copiedAttributes = WindowManager.LayoutParams()
    // Copying keeps every other window attribute; only the width changes.
    copiedAttributes.copyFrom(window?.attributes)

    copiedAttributes.width = WindowManager.LayoutParams.MATCH_PARENT
    // The width is reassigned after show() on the shown window.
    show()
    window?.attributes = copiedAttributes
}
