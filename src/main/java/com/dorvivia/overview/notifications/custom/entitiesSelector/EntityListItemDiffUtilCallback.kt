/*
 * Tells DiffUtil how the entity list changed: rows are the same item when their entity ids match,
 * and unchanged only when the whole EntityListItem is equal, so toggling a checkbox counts as a
 * content change rather than a removal.
 */
package com.dorvivia.overview.notifications.custom.entitiesSelector

import android.support.v7.util.DiffUtil

class EntityListItemDiffUtilCallback(val old: List<EntityListItem>, val news: List<EntityListItem>) : DiffUtil.Callback() {
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            old[oldItemPosition] == news[newItemPosition]

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = old[oldItemPosition]
        val newItem = news[newItemPosition]
        return oldItem.entity.id == newItem.entity.id
    }

    override fun getNewListSize(): Int = news.size
    
    override fun getOldListSize(): Int = old.size
}
