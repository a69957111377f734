/*
 * Backs the selection list. Every row is an EntityItemVH, whatever the view type, and each row is
 * bound with its item and the shared callback. updateItems replaces the list and lets DiffUtil
 * dispatch precise change events.
 */
package com.dorvivia.overview.notifications.custom.entitiesSelector

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

class EntitiesSelectorAdapter(
        private val callback: EntitySelectorCallback,
        private var items: List<EntityListItem> = emptyList()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return EntityItemVH.create(parent)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as EntityItemVH).bind(items[position], callback)
    }

    fun updateItems(newItems: List<EntityListItem>) {
        // The old list must be captured before reassigning, or the diff would compare the new list
        // with itself. The diff runs on the calling thread.
        val oldItems = items
        items = newItems
        DiffUtil.calculateDiff(EntityListItemDiffUtilCallback(oldItems, newItems)).dispatchUpdatesTo(this)
    }
}
