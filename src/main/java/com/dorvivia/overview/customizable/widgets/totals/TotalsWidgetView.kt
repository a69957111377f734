/*
 * Widget container holding one RecyclerView, which is placed in the container's content frame when
 * constructed. TotalsWidgetVH sets the layout manager and the adapter.
 */
package com.dorvivia.overview.customizable.widgets.totals

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.widget.FrameLayout

import com.dorvivia.overview.customizable.R
import com.dorvivia.overview.customizable.recycler.WidgetContainer

class TotalsWidgetView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : WidgetContainer(context, attrs, defStyleAttr) {

    val recyclerView = RecyclerView(context).apply {
        // A zero change duration makes updated items redraw at once instead of animating.
        itemAnimator?.changeDuration = 0
    }

    init {
        // The property above is initialized first because of declaration order. The superclass
        // must already provide the content FrameLayout.
        findViewById<FrameLayout>(R.id.content).addView(recyclerView)
    }
}
