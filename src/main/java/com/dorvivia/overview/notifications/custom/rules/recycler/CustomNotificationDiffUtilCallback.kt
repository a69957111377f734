/*
 * Tells DiffUtil how the rules list changed. Rule rows keep their identity by notification id,
 * marker objects match by equality, and content changes are found by comparing whole items.
 */
package com.dorvivia.overview.notifications.custom.rules.recycler

import android.support.v7.util.DiffUtil

class CustomNotificationDiffUtilCallback(val old: List<Any>, val news: List<Any>) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = old[oldItemPosition]
        val newItem = news[newItemPosition]
        // A rule row stays the same item while its id is unchanged, so an edited rule shows as a
        // change rather than a removal plus an insertion.
        return if (oldItem is CustomNotificationAdapterItem && newItem is CustomNotificationAdapterItem) {
            oldItem.notification.id == newItem.notification.id
        } else {
            oldItem == newItem
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Uses data class equality, so flipping only pendingToggleRequest marks the row changed
        // and rebinds it.
        return old[oldItemPosition] == news[newItemPosition]
    }

    override fun getOldListSize(): Int {
        return old.size
    }

    override fun getNewListSize(): Int {
        return news.size
    }

}
