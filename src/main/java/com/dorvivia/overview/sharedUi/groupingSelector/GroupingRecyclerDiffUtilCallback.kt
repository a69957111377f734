/*
 * Tells DiffUtil how two snapshots of grouping rows relate, so the list can move and update only
 * the rows that changed.
 */
package com.dorvivia.overview.sharedUi.groupingSelector

import android.support.v7.util.DiffUtil

class GroupingRecyclerDiffUtilCallback(

    val old: List<GroupingRecyclerItem>,

    val news: List<GroupingRecyclerItem>

) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = old.size

    override fun getNewListSize(): Int = news.size

    /**
     * Column rows match by category, and nested rows match by size and first category; rows of any
     * other kind match when their classes are equal.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = old[oldItemPosition]
        val newItem = news[newItemPosition]

        return if (oldItem is GroupByColumnData && newItem is GroupByColumnData) {
            oldItem.metaCategory == newItem.metaCategory
        } else if (oldItem is NestedGroupingRecyclerItem && newItem is NestedGroupingRecyclerItem) {
            // nested rows match when they hold as many items and start with the same category
            oldItem.nestedItems.size == newItem.nestedItems.size
                    && oldItem.nestedItems.firstOrNull()?.metaCategory == newItem.nestedItems.firstOrNull()?.metaCategory
        } else {
            oldItem::class == newItem::class
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Positions out of range return false instead of throwing, while areItemsTheSame indexes
        // the lists directly.
        val oldItem = old.getOrNull(oldItemPosition) ?: return false
        val newItem = news.getOrNull(newItemPosition) ?: return false

        return if (oldItem is GroupByColumnData && newItem is GroupByColumnData) {
            oldItem.topLevel == newItem.topLevel && oldItem.inGroup == newItem.inGroup && oldItem.selected == newItem.selected && oldItem.metaCategory == newItem.metaCategory
        } else {
            // Rows that are not columns, nested rows included, never count as unchanged, so
            // DiffUtil rebinds them on every update.
            false
        }
    }
}
