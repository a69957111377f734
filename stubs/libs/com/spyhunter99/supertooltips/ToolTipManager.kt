// Stand-in for SuperToolTips (com.spyhunter99.supertooltips.ToolTipManager), which no registry here
// serves. It shows one tooltip at a time: a TextView with the tooltip's text and colours, laid over the
// activity's content below (or above) the view it points at. A tap on it, closeActiveTooltip() or
// onDestroy() removes it. No animation is played.
package com.spyhunter99.supertooltips

import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class ToolTipManager(activity: Activity) {

    private var activity: Activity? = activity
    private var activeView: View? = null

    fun showToolTip(toolTip: ToolTip, view: View): View? {
        val activity = activity ?: return null
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return null
        closeActiveTooltip()

        val padding = dp(activity, 8f).toInt()
        val tipView = TextView(activity).apply {
            if (toolTip.textResId != 0) setText(toolTip.textResId)
            setTextColor(toolTip.textColor)
            setBackgroundColor(toolTip.color)
            setPadding(padding, padding, padding, padding)
            if (toolTip.shadow) elevation = dp(activity, 4f)
            setOnClickListener { closeActiveTooltip() }
        }

        // Placed by the anchor's position inside the content view, measured first to know its height.
        val anchor = IntArray(2).also { view.getLocationInWindow(it) }
        val origin = IntArray(2).also { content.getLocationInWindow(it) }
        tipView.measure(
            View.MeasureSpec.makeMeasureSpec(content.width.coerceAtLeast(0), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val left = anchor[0] - origin[0]
        val top = anchor[1] - origin[1]
        tipView.translationX = left.toFloat()
        tipView.translationY = if (toolTip.showBelow) (top + view.height).toFloat()
        else (top - tipView.measuredHeight).toFloat()

        content.addView(tipView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        activeView = tipView
        return tipView
    }

    fun closeActiveTooltip() {
        // Removed later, as the library does when its hide animation ends: a close asked for during a
        // layout pass (a list row detached) must not change the views being laid out.
        activeView?.let { view -> (view.parent as? ViewGroup)?.let { parent -> parent.post { parent.removeView(view) } } }
        activeView = null
    }

    fun onDestroy() {
        closeActiveTooltip()
        activity = null
    }

    private fun dp(activity: Activity, value: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.resources.displayMetrics)
}
