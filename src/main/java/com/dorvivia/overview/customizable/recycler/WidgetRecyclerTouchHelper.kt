/*
 * Drives drag-to-reorder for the widget list. Long-pressing an item starts an up/down drag, and
 * each swap step is reported to the DragCompletionContract through onViewMoved. When the gesture
 * ends, onViewMoveFinish is sent only if a swap happened. The private dragTo field links onMove to
 * clearView within one gesture and is reset to -1 afterwards. The add-widget button is neither
 * draggable nor a valid drop target, and swiping is off.
 */
package com.dorvivia.overview.customizable.recycler

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import com.dorvivia.overview.sharedUi.reusable.DragCompletionContract

class WidgetRecyclerTouchHelper(val dragCompletionContract: DragCompletionContract) : ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or
        ItemTouchHelper.DOWN, 0) {
    private var dragTo = -1

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Refusing a swap with the add-widget button keeps it in place, and leaves dragTo
        // untouched so that step alone never triggers a finish notification.
        if (target is AddWidgetButtonVH) return false
        dragTo = target.position
        if (viewHolder != null) {
            val itemViewHolder = viewHolder as? ItemTouchHelperViewHolder
            itemViewHolder?.onItemSelected()
            dragCompletionContract.onViewMoved(viewHolder.position, target.position)
            return true
        } else {
            return false
        }
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return if (viewHolder is AddWidgetButtonVH) {
            0 // the add-widget button can't be dragged
        } else {
            super.getDragDirs(recyclerView, viewHolder)
        }
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)

        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            val itemViewHolder = viewHolder as? ItemTouchHelperViewHolder
            itemViewHolder?.onItemSelected()
        }
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)

        // only notify if an item was moved
        if (dragTo != -1) {
            dragCompletionContract.onViewMoveFinish()
        }

        val itemViewHolder = viewHolder as? ItemTouchHelperViewHolder
        itemViewHolder?.onItemClear()
        // Reset so the next gesture starts with no recorded move.
        dragTo = -1
    }
})
