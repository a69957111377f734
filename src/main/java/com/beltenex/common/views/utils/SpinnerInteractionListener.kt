/*
 * Forwards only selections that follow a touch, dropping programmatic ones; it must be set as both
 * touch and item-selected listener of the same spinner.
 */
package com.beltenex.common.views.utils

import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView

abstract class SpinnerInteractionListener : AdapterView.OnItemSelectedListener, View.OnTouchListener {

    var userSelect = false

    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        userSelect = true
        // Returning false lets the spinner still handle the touch itself.
        return false
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (userSelect) {
            // Cleared before the callback, so one touch forwards at most one selection.
            userSelect = false

            onUserSelectionChange(parent, view, position, id)

        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    abstract fun onUserSelectionChange(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
}
