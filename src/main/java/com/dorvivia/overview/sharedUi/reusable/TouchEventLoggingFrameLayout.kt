/*
 * A FrameLayout that records the raw screen position of each touch passing through it.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.dorvivia.overview.sharedUi.helpers.RevelationCoordinates

class TouchEventLoggingFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Rebuilt on every read from the last recorded touch; it is (0, 0) before any touch.
     */
    val revelationCoordinates get() = RevelationCoordinates(lastTouchX, lastTouchY)

    private var lastTouchX = 0

    private var lastTouchY = 0

    var onNewTouchCoordinates: (x: Int, y: Int) -> Unit = { _, _ -> }

    /**
     * Records each intercepted event and notifies the listener. It returns super's result, so
     * interception behaves as in a plain FrameLayout.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        lastTouchX = ev.rawX.toInt()
        lastTouchY = ev.rawY.toInt()
        onNewTouchCoordinates(lastTouchX, lastTouchY)
        return super.onInterceptTouchEvent(ev)
    }
}
