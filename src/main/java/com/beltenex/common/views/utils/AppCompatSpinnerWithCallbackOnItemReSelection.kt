/*
 * Makes a setSelection call to the position already selected still notify the item-selected
 * listener, except on the very first call.
 */
package com.beltenex.common.views.utils

import android.content.Context
import android.support.v7.widget.AppCompatSpinner
import android.util.AttributeSet

class AppCompatSpinnerWithCallbackOnItemReSelection: AppCompatSpinner {
    /**
     * False until the first setSelection finishes, so that call never fires the re-selection
     * callback; after it, userSelection stays true unless set from outside.
     */
    var userSelection = false

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle)

    private fun handleReSelecton(position: Int, previousPosition: Int){
        // Both overloads read selectedItemPosition before super.setSelection runs, so equal
        // positions here mean the selection did not change.
        if (position == previousPosition) {
            if (userSelection) {
                onItemSelectedListener?.onItemSelected(this, selectedView, position, selectedItemId)
            }
        }
        userSelection = true
    }

    override fun setSelection(position: Int, animate: Boolean) {
        val previousPosition = selectedItemPosition
        super.setSelection(position, animate)
        handleReSelecton(position, previousPosition)
    }

    override fun setSelection(position: Int) {
        val previousPosition = selectedItemPosition
        super.setSelection(position)
        handleReSelecton(position, previousPosition)
    }
}
