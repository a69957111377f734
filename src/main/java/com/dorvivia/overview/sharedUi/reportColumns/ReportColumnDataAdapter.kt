/*
 * Shows ReportColumnData in a RecyclerView and picks a single-line or tile holder from each item's
 * view style. updateItems keeps the previous list and clears the set of bound positions before it
 * dispatches a DiffUtil result. As a result, the first bind at each index after an update gets the
 * previous item at that index to compare against, and later binds get the current item. A drag
 * move reorders items in place and copies the reordered list into the previous list.
 */
package com.dorvivia.overview.sharedUi.reportColumns

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.dorvivia.overview.sharedUi.reusable.DragCompletionContract

class ReportColumnDataAdapter(
        var items: ArrayList<ReportColumnData>,
        val callback: ReportColumnViewVH.AdapterCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DragCompletionContract {

    private var oldItems = ArrayList<ReportColumnData>()
    private val boundPositions = HashSet<Int>()

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].viewStyle.ordinal

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ReportColumnViewVH)?.apply {
            // On the first bind after an update, passes the item previously at the same index, or null when the old list was shorter;
            // the match is by position, not by column.
            val old = if (!boundPositions.add(position)) items[position] else if (position < oldItems.size) oldItems[position] else null
            bind(items[position], old, callback)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (ReportColumnData.ViewStyle.values()[viewType]) {
        ReportColumnData.ViewStyle.SINGLE_LINE -> ReportColumnViewVH.createSingleLine(parent.context)
        ReportColumnData.ViewStyle.TILE -> ReportColumnViewVH.createTile(parent.context)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder as? ReportColumnViewVH)?.apply { clear() }
    }

    override fun onViewMoved(oldPosition: Int, newPosition: Int) {
        val item = items[oldPosition]
        items.removeAt(oldPosition)
        items.add(newPosition, item)
        // The copy keeps the index-based old-item lookup in step with the new order, so a rebind
        // after a drag does not compare against the item that sat at that index before the move.
        oldItems = ArrayList(items)
        notifyItemMoved(oldPosition, newPosition)
    }

    fun updateItems(newItems: List<ReportColumnData>) {
        this.oldItems = this.items
        this.items = ArrayList(newItems)
        // Clearing this before dispatch makes every position count as unbound, so the next bind at
        // each index takes its old item from oldItems.
        boundPositions.clear()
        DiffUtil.calculateDiff(ReportColumnDataDiffUtilCallback(oldItems, this.items)).dispatchUpdatesTo(this)
    }
}
