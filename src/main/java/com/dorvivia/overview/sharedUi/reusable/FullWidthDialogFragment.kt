/*
 * A base dialog with no title bar, stretched to 95 percent of the display width and sized to its
 * content in height.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.app.Dialog
import android.graphics.Point
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.ViewGroup
import android.view.Window

abstract class FullWidthDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature has to be requested before the dialog's content is set, which is why
        // this happens at creation time.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val width = Point().apply {
            dialog.window?.windowManager?.defaultDisplay?.getSize(this)
        }.x
        // For example, a 1080 px wide display gives a 1026 px wide dialog. If no display size was
        // read, the Point stays at 0 and so does the width.
        dialog?.let { it.window!!.setLayout((width * 0.95f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT) }
    }
}
