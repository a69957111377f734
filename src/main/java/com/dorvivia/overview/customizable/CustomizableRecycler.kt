/*
 * A vertical list that owns its layout manager and item animator and can attach drag handling
 * together with its adapter. The constructor sets the layout and animation once, so callers only
 * supply an adapter and, when they need it, a drag listener.
 */
package com.dorvivia.overview.customizable

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

import com.dorvivia.overview.customizable.recycler.WidgetRecyclerTouchHelper
import com.dorvivia.overview.sharedUi.reusable.DragCompletionContract
import com.dorvivia.overview.sharedUi.reusable.ScaleInAnimatorIgnoringOnChange

class CustomizableRecycler @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        layoutManager = LinearLayoutManager(context)
        itemAnimator = ScaleInAnimatorIgnoringOnChange()
    }

    /**
     * Posts the scroll to run 300 ms later on the UI thread, so the position is resolved against
     * the adapter as it stands then.
     */
    fun delayedSmoothScrollToPosition(position: Int) {
        postDelayed({ smoothScrollToPosition(position) }, 300)
    }

    /**
     * Attaches a new touch helper built from the drag listener before setting the adapter, so
     * dragging works as soon as items appear.
     */
    fun setAdapter(adapter: Adapter<*>, dragListener: DragCompletionContract) {
        WidgetRecyclerTouchHelper(dragListener).attachToRecyclerView(this)

        setAdapter(adapter)
    }
}
