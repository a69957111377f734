/*
 * Holds the inbox header row, whose mark-all-as-read and custom-rules buttons forward to
 * InboxItemCallback. create inflates the row and gives it full width with side margins. bind sets
 * the listeners again on each call. The custom-rules button and its tooltip appear only when the
 * bound item enables them.
 */
package com.dorvivia.overview.notifications.inbox.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.sharedUi.helpers.cachedPixels
import kotlinx.android.synthetic.main.inbox_functional_item.view.*

class FunctionalItemVH(val view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        fun create(parent: ViewGroup): FunctionalItemVH =
            FunctionalItemVH(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.inbox_functional_item,
                    parent,
                    false
                ).apply {
                    // Replaces the inflated params so the row fills the parent's width, with the
                    // app padding as left and right margins.
                    layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        val margin = cachedPixels(context, R.dimen.default_app_padding)
                        setMargins(margin, 0, margin, 0)
                    }
                    isClickable = true
                }
            )
    }


    fun bind(item: InboxAdapter.FunctionalItem, callback: InboxItemCallback) {
        view.markAllAsRead.setOnClickListener { callback.markAllAsRead() }
        // The tooltip points at this button, so it is dismissed once the button is used.
        view.customRules.setOnClickListener { callback.customRules(); callback.dismissTooltip() }
        view.customRules.visibility = if (item.customRulesVisible) View.VISIBLE else View.GONE
        if (item.customRulesVisible) {
            // The tooltip is requested on every bind while the button is visible, not just the
            // first time.
            callback.showCustomNotificationsTooltip(view.customRules)
        }

    }

}
