package com.dorvivia.overview.sharedUi.reusable

import android.app.Activity
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

/**
 * Tells listeners when the soft keyboard opens or closes. It watches the layout of the activity's
 * content: when the visible part of the window is much shorter than the content root, the keyboard
 * covers the rest. Listeners hold their activity until removeAllKeyboardToggleListeners is called,
 * so call it when the activity is destroyed.
 */
object KeyboardUtils {

    interface SoftKeyboardToggleListener {
        fun onToggleSoftKeyboard(isVisible: Boolean)
    }

    /**
     * A covered height above this many dp counts as an open keyboard; smaller ones are status and
     * navigation bars.
     */
    private const val KEYBOARD_MIN_HEIGHT_DP = 100f

    private val listeners = HashMap<SoftKeyboardToggleListener, ToggleWatcher>()

    /**
     * The listener is called at once with the current state, then on every change.
     */
    fun addKeyboardToggleListener(activity: Activity, listener: SoftKeyboardToggleListener) {
        removeKeyboardToggleListener(listener)
        listeners[listener] = ToggleWatcher(activity, listener)
    }

    fun removeKeyboardToggleListener(listener: SoftKeyboardToggleListener) {
        listeners.remove(listener)?.detach()
    }

    fun removeAllKeyboardToggleListeners() {
        listeners.values.forEach { it.detach() }
        listeners.clear()
    }

    private class ToggleWatcher(activity: Activity, private val listener: SoftKeyboardToggleListener)
        : ViewTreeObserver.OnGlobalLayoutListener {

        private val rootView: View =
                activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
                        ?: activity.findViewById(android.R.id.content)

        private val minKeyboardHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                KEYBOARD_MIN_HEIGHT_DP, activity.resources.displayMetrics)

        private var lastVisible: Boolean? = null

        init {
            rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
            onGlobalLayout()
        }

        override fun onGlobalLayout() {
            val visibleFrame = Rect()
            rootView.getWindowVisibleDisplayFrame(visibleFrame)
            val coveredHeight = rootView.rootView.height - visibleFrame.height()
            val visible = coveredHeight > minKeyboardHeight
            // Only changes are reported, layouts that keep the state say nothing.
            if (visible != lastVisible) {
                lastVisible = visible
                listener.onToggleSoftKeyboard(visible)
            }
        }

        fun detach() {
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
