/*
 * Gives DiffUtil the sizes of an old and a new row list, matches rows by universalId and then
 * compares matched rows for content changes.
 */
package com.dorvivia.overview.activities.report.list

import android.support.v7.util.DiffUtil

class ListItemDiffUtilCallback(val old: List<ListItem>,
                               val news: List<ListItem>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = old.size

    override fun getNewListSize(): Int = news.size

    /**
     * Equal ids mark one item kept or moved between the lists, for instance a CachedRow whose
     * action state changed.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean
            = old[oldItemPosition].universalId == news[newItemPosition].universalId

    /**
     * Called for pairs already matched by id; data-class rows compare all fields, so a new
     * ActionState counts as a change, and only the new item's type is checked.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = old[oldItemPosition]
        val newItem = news[newItemPosition]
        // Placeholder items carry no content, so they never count as changed
        return when(newItem) {
            is LoaderIndicatorListItem -> true
            is RetryListItem -> true
            is EmptyListItem -> true
            else -> newItem == oldItem
        }
    }
}
