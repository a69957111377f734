/*
 * A ViewPager whose touch handlers catch any exception thrown by the base implementation, log it,
 * and report the event as not handled instead of letting it propagate.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import timber.log.Timber

class SafeViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: java.lang.Exception) {
            Timber.e(e)
            // Returning false from intercept leaves the event to the child views.
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (e: java.lang.Exception) {
            Timber.e(e)
            false
        }
    }
}
