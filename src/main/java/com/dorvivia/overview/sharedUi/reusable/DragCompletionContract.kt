package com.dorvivia.overview.sharedUi.reusable

/**
 * Callbacks for drag-and-drop reordering of items.
 */
interface DragCompletionContract {
    /**
     * Notify receiver to calculate new positions for items and assign it to your data model
     */
    fun onViewMoved(oldPosition: Int, newPosition: Int)

    /**
     * Defaults to no-op, so implementers override it only for end-of-drag work.
     */
    fun onViewMoveFinish() = Unit
}
