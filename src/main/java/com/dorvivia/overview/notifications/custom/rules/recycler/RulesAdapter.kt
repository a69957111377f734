/*
 * Feeds the rules screen a mixed list: a create-new row first, followed by either the rule rows or
 * a single empty-state row. updateItems rebuilds that list and lets DiffUtil dispatch the changes.
 * getItemViewType maps each element to a ViewType ordinal, and onCreateViewHolder turns that
 * ordinal back into the matching holder.
 */
package com.dorvivia.overview.notifications.custom.rules.recycler

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.sharedUi.reusable.layoutListItem.EmptyListItemVH

class RulesAdapter(val callback: RulesCallback, private var items: List<Any> = emptyList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = items.size

    /**
     * Any element that is neither a rule item nor EmptyItem is drawn as the create-new row.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is CustomNotificationAdapterItem -> ViewType.RULE
        is EmptyItem -> ViewType.EMPTY
        else -> ViewType.CREATE_NEW
    }.ordinal

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RuleVH) {
            (items[position] as? CustomNotificationAdapterItem)?.let { holder.bind(it, callback) }
        } else if (holder is CreateNewVH) {
            holder.bind(callback)
        }
    }

    /**
     * Indexes values() with the ordinal from getItemViewType, so both methods depend on the same
     * ViewType order.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (ViewType.values()[viewType]) {
        ViewType.RULE -> RuleVH.create(parent)
        ViewType.CREATE_NEW -> CreateNewVH.create(parent)
        ViewType.EMPTY -> EmptyListItemVH.create(parent, R.string.empty_custom_rules_title, R.string.empty_custom_rules_description, R.drawable.ic_custom_empty)
    }

    fun updateItems(newItems: List<CustomNotificationAdapterItem>) {
        val oldList = this.items
        // Two rules give [CreateNewItem, r1, r2] and an empty list gives [CreateNewItem,
        // EmptyItem], so the create row always stays at position 0.
        this.items = listOf<Any>(CreateNewItem).let {
            val body = if (newItems.isEmpty()) listOf<Any>(EmptyItem) else newItems
            it.plus(body)
        }
        // The diff runs against the previous list, which is empty before the first call.
        DiffUtil.calculateDiff(CustomNotificationDiffUtilCallback(oldList, this.items)).dispatchUpdatesTo(this)
    }

    object CreateNewItem
    object EmptyItem

    enum class ViewType {
        RULE, CREATE_NEW, EMPTY
    }
}
