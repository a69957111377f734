/*
 * Builds and binds the recycler row that holds the add-widget button. create wraps a HorizontalFab
 * with a plus icon and the add-widget label in a full-width FrameLayout, then hands that frame to
 * the view holder. bind later attaches the adapter's click callback.
 */
package com.dorvivia.overview.customizable.recycler

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.dorvivia.overview.customizable.R
import com.dorvivia.overview.sharedUi.HorizontalFab
import com.dorvivia.overview.sharedUi.helpers.cachedPixels

class AddWidgetButtonVH(val view: ViewGroup) : RecyclerView.ViewHolder(view) {

    fun bind(onAddItemClick: () -> Unit) {
        // Child 0 is the fab added in create, so only clicks on the fab itself, not on the
        // surrounding frame, run the callback.
        view.getChildAt(0).setOnClickListener { onAddItemClick() }
        view.getChildAt(0).isLongClickable = false
        view.isLongClickable = false
    }

    companion object {
        fun create(
            context: Context
        ) = FrameLayout(context).apply {
            val fab = HorizontalFab(context).apply {
                expandIconVisible = false
                updateContent(R.drawable.ic_plus, context.getString(R.string.add_widget_button))
            }
            layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                // This top margin and the bottom padding below both use the default app padding,
                // which spaces the button from the widget above it and from the end of the list.
                setMargins(0, context.cachedPixels(R.dimen.default_app_padding), 0, 0)
                gravity = Gravity.CENTER
            }
            setPadding(0, 0, 0, context.cachedPixels(R.dimen.default_app_padding))
            addView(fab, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            })
        }.let(::AddWidgetButtonVH)
    }
}
