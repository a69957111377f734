/*
 * Builds the add-condition row in code rather than from a layout: a centred HorizontalFab with a
 * plus icon and a label, inside a full-width FrameLayout. Taps on the whole row go to the
 * callback's add handler.
 */
package com.dorvivia.overview.notifications.custom.form.recycler

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout

import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.sharedUi.HorizontalFab
import com.dorvivia.overview.sharedUi.helpers.cachedPixels

class NewConditionVH(val view: View): RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup): NewConditionVH {
            val view = FrameLayout(parent.context).apply {
                val fab = HorizontalFab(context).apply {
                    expandIconVisible = false
                    updateContent(R.drawable.ic_plus, context.getString(R.string.notification_add_condition))
                }

                // Full width with wrap height, and spaced from the row above by a top margin of
                // the default app padding.
                layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                    setMargins(0, context.cachedPixels(R.dimen.default_app_padding), 0, 0)
                    gravity = Gravity.CENTER
                }
                // Matching bottom padding gives the row the same default app padding above and
                // below.
                setPadding(0, 0, 0, context.cachedPixels(R.dimen.default_app_padding))

                addView(fab, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { gravity = Gravity.CENTER })
            }
            return NewConditionVH(view)
        }
    }

    fun bind(callback: RuleConditionCallback) {
        // The listener sits on the outer FrameLayout, so bind needs no item and every add row
        // behaves the same.
        view.setOnClickListener { callback.onAddNewClicked() }
    }

}
