/*
 * Shows the inbox as a list whose first row is always a header, followed by the inbox items or a
 * single empty-state row. updateItems rebuilds that list and lets DiffUtil work out the row
 * changes. Each element's class picks a ViewType, and its ordinal is passed to onCreateViewHolder,
 * which looks it up again in values(). Detaching the header also dismisses its tooltip.
 */
package com.dorvivia.overview.notifications.inbox.recycler

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.model.InboxItem
import com.dorvivia.overview.sharedUi.reusable.layoutListItem.EmptyListItemVH

class InboxAdapter(private val callback: InboxItemCallback, private var items: List<Any> = emptyList()) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    /**
     * Any other element type falls back to the header layout. The ordinal only works while the
     * enum order stays as onCreateViewHolder expects.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is InboxItem -> ViewType.INBOX_ITEM
        is FunctionalItem -> ViewType.FUNCTIONAL
        is EmptyItem -> ViewType.EMPTY
        else -> ViewType.FUNCTIONAL
    }.ordinal

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The empty-state holder is never bound; its texts and image are fixed when it is created.
        when (holder) {
            is FunctionalItemVH -> (items[position] as? FunctionalItem)?.let { holder.bind(it, callback) }
            is InboxItemVH -> (items[position] as? InboxItem)?.let { holder.bind(it, callback) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (ViewType.values()[viewType]) {
        ViewType.INBOX_ITEM -> InboxItemVH.create(parent)
        ViewType.FUNCTIONAL -> FunctionalItemVH.create(parent)
        ViewType.EMPTY -> EmptyListItemVH.create(parent, R.string.empty_inbox_title, R.string.empty_inbox_description, R.drawable.ic_empty)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
          (holder as? FunctionalItemVH)?.view?.let {
            // The tooltip hangs on the header's button, so it goes away whenever the header leaves
            // the window.
            callback.dismissTooltip()
        }
    }

    fun updateItems(newItems: List<InboxItem>, customRulesVisible: Boolean) {
        val oldItems = items
        // Example: two inbox items give three rows (header, item, item), while no items give two
        // rows (header, EmptyItem).
        items = listOf(FunctionalItem(customRulesVisible)) +
                (if (newItems.isEmpty()) listOf(EmptyItem) else newItems)
        // Diffing old against new sends precise insert, remove and change notifications, so the
        // list animates instead of fully reloading.
        DiffUtil.calculateDiff(InboxAdapterDiffUtil(oldItems, items))
                .dispatchUpdatesTo(this)
    }

    enum class ViewType {
        INBOX_ITEM, FUNCTIONAL, EMPTY
    }

    data class FunctionalItem(val customRulesVisible: Boolean)
    object EmptyItem
}
