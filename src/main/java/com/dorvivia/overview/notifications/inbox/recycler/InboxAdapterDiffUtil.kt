/*
 * Tells DiffUtil how to match the inbox rows: inbox items by id, and the header and empty rows by
 * equality.
 */
package com.dorvivia.overview.notifications.inbox.recycler

import android.support.v7.util.DiffUtil
import com.dorvivia.overview.notifications.model.InboxItem

class InboxAdapterDiffUtil(
        val old: List<Any>,
        val news: List<Any>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = old.size
    override fun getNewListSize(): Int = news.size

    /**
     * A header whose customRulesVisible flag flips is not equal, so it counts as a different item
     * and is replaced rather than changed.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            old[oldItemPosition].let { old ->
                news[newItemPosition].let { new ->
                    if (old is InboxItem && new is InboxItem) old.id == new.id
                    else old == new
                }
            }

    /**
     * An inbox item with the same id but unequal content is rebound in place.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            old[oldItemPosition] == news[newItemPosition]
}
