/*
 * Builds the list row that starts a new rule: a FrameLayout container holding a centered
 * HorizontalFab with a plus icon and the create_new label. The adapter calls create to build the
 * holder and then bind to attach the click handler, which forwards taps to RulesCallback.create.
 */
package com.dorvivia.overview.notifications.custom.rules.recycler

import android.support.v7.widget.RecyclerView
import android.view.Gravity.CENTER
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.sharedUi.HorizontalFab
import com.dorvivia.overview.sharedUi.helpers.cachedPixels

class CreateNewVH(val view: View) : RecyclerView.ViewHolder(view) {
    fun bind(callback: RulesCallback) {
        // The listener is set on the holder's root view, which create makes the container.
        view.setOnClickListener { callback.create() }
    }

    companion object {
        fun create(parent: ViewGroup): CreateNewVH {
            val container = FrameLayout(parent.context)
            val button = HorizontalFab(container.context).apply {
                expandIconVisible = false
                updateContent(R.drawable.ic_plus, context.getString(R.string.create_new))

                val layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                    setMargins(0, cachedPixels(container.context, R.dimen.default_app_padding), 0, 0)
                    gravity = CENTER
                }
                container.layoutParams = layoutParams
            }
            // The button wraps its content and is centered inside the full-width container.
            val layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { gravity = CENTER }
            // Bottom padding of default_app_padding separates the button from the row that follows
            // it.
            container.setPadding(0, 0, 0, cachedPixels(container.context, R.dimen.default_app_padding))
            container.addView(button, layoutParams)
            return CreateNewVH(container)
        }

    }
}
