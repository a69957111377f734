package com.beltenex.common.views.widgets

import android.content.Context
import android.os.Build
import android.support.v4.view.ViewCompat
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.MotionEvent

class StoppableNestedScrollView: NestedScrollView {
    /**
     * Checked once per instance; from Lollipop on, every override only delegates to
     * NestedScrollView.
     */
    val BELOW_LOLLIPOP = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP

    constructor(ctx: Context): super(ctx) {}

    constructor(ctx: Context, attrs: AttributeSet): super(ctx, attrs) {}

    constructor(ctx: Context, attrs: AttributeSet, defStyleAttr: Int): super(ctx, attrs, defStyleAttr) {}

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        //Below Lollipop, stop any nested scroll still running when detached
        if (BELOW_LOLLIPOP) {
            ViewCompat.stopNestedScroll(this@StoppableNestedScrollView)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.actionMasked

        //Stop current nested scroll when a new down event arrives
        if (BELOW_LOLLIPOP && action == MotionEvent.ACTION_DOWN) {
            ViewCompat.stopNestedScroll(this@StoppableNestedScrollView)
        }

        // The stop calls around this are side effects only. The parent's result is returned
        // unchanged.
        val handled = super.dispatchTouchEvent(ev)

        //Stop current nested scroll when the touch ends
        //or if the down event was not handled
        if (BELOW_LOLLIPOP) {
            // ACTION_POINTER_UP is not listed, so lifting one finger of several keeps the nested
            // scroll going.
            if (arrayOf(MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL).contains(action)) {
                ViewCompat.stopNestedScroll(this@StoppableNestedScrollView)
            } else if (action == MotionEvent.ACTION_DOWN && !handled) {
                ViewCompat.stopNestedScroll(this@StoppableNestedScrollView)
            }
        }

        return handled
    }
}
