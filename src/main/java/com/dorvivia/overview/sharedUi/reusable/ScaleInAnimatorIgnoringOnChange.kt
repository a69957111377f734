/*
 * Runs RecyclerView item animations where added items grow from zero scale and removed items
 * shrink to zero, while moves and changes stay with DefaultItemAnimator. animateAdd and
 * animateRemove only queue holders. runPendingAnimations empties both queues, lets the superclass
 * start its moves and changes, then starts one scale animation per holder, with additions delayed
 * by removeDuration whenever the same pass removed something. A started holder stays in
 * runningAnimations until its end listener resets its scale, reports its add or remove as finished
 * and, once nothing is left on either side, reports that all animations finished. endAnimation and
 * endAnimations cut this short by cancelling view animators and finishing queued holders at full
 * scale.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Scales added items in and removed items out; moves are animated as by DefaultItemAnimator.
 * Changed items are not animated: with change animations off the same holder is rebound in place,
 * so a refresh of the same rows doesn't flicker.
 */
class ScaleInAnimatorIgnoringOnChange : DefaultItemAnimator() {

    /**
     * Holders queued by animateAdd, already shrunk to zero scale, waiting for the next
     * runPendingAnimations.
     */
    private val pendingAdditions = mutableListOf<RecyclerView.ViewHolder>()
    /**
     * Holders queued by animateRemove; their scale is left untouched until their animation starts.
     */
    private val pendingRemovals = mutableListOf<RecyclerView.ViewHolder>()
    /**
     * Holders whose scale animation has started but not ended; taking a holder out of this list is
     * what lets its finish be dispatched at most once.
     */
    private val runningAnimations = mutableListOf<RecyclerView.ViewHolder>()

    init {
        supportsChangeAnimations = false
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        // Ends anything still attached to this holder first, so a holder that is reused
        // mid-animation starts again from zero scale and not from wherever the earlier animator
        // left it.
        endAnimation(holder)
        holder.itemView.scaleX = 0f
        holder.itemView.scaleY = 0f
        // Returning true tells RecyclerView to call runPendingAnimations later; the view only
        // moves then.
        pendingAdditions.add(holder)
        return true
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        pendingRemovals.add(holder)
        return true
    }

    override fun runPendingAnimations() {
        // Takes snapshots and empties the queues before anything is dispatched, so the loops below
        // work on a fixed list and isRunning no longer counts these holders as queued.
        val removals = pendingRemovals.toList()
        val additions = pendingAdditions.toList()
        pendingRemovals.clear()
        pendingAdditions.clear()
        // Moves and changes
        super.runPendingAnimations()

        removals.forEach { holder ->
            dispatchRemoveStarting(holder)
            // Shrinks to 0 at once; the end listener then puts the view back to scale 1 before
            // dispatchRemoveFinished hands the holder back.
            animateScale(holder, 0f, 0L, removeDuration) { dispatchRemoveFinished(holder) }
        }
        // As in DefaultItemAnimator, new items come in once the removed ones are gone.
        val addDelay = if (removals.isEmpty()) 0L else removeDuration
        additions.forEach { holder ->
            dispatchAddStarting(holder)
            // For example, with removeDuration 120 and one removal in this pass, every addition
            // waits 120 and then grows over addDuration; with no removals it grows at once.
            animateScale(holder, 1f, addDelay, addDuration) { dispatchAddFinished(holder) }
        }
    }

    /**
     * Animates the view's scale on both axes to scale after delay, and keeps the holder in
     * runningAnimations until the end callback has reported it.
     */
    private fun animateScale(holder: RecyclerView.ViewHolder, scale: Float, delay: Long, duration: Long,
                             onFinished: () -> Unit) {
        val view = holder.itemView
        runningAnimations.add(holder)
        view.animate().scaleX(scale).scaleY(scale).setStartDelay(delay).setDuration(duration)
                .setListener(object : AnimatorListenerAdapter() {
                    // Also called after a cancel, so an ended animation always leaves the view at
                    // full size and reports its end.
                    override fun onAnimationEnd(animation: Animator) {
                        // A view's animate() returns the same animator every time, so the listener
                        // and delay are cleared here; otherwise a later animation on this view
                        // would fire this listener again or start late.
                        view.animate().setListener(null)
                        view.animate().startDelay = 0
                        resetScale(view)
                        // Only the call that actually removes the holder dispatches, so an
                        // animation reports its finish at most once.
                        if (runningAnimations.remove(holder)) {
                            onFinished()
                            // Checked after the removal, so the last animation to end is the one
                            // that reports all animations finished.
                            dispatchFinishedIfIdle()
                        }
                    }
                }).start()
    }

    /**
     * Cancelling first fires the end listener of a started scale animation, which restores scale
     * and dispatches; a holder that is still only queued is finished below at scale 1 without
     * animating.
     */
    override fun endAnimation(item: RecyclerView.ViewHolder) {
        item.itemView.animate().cancel()
        if (pendingAdditions.remove(item)) {
            resetScale(item.itemView)
            dispatchAddFinished(item)
        }
        if (pendingRemovals.remove(item)) {
            resetScale(item.itemView)
            dispatchRemoveFinished(item)
        }
        // The superclass then ends any move or change it holds for the same holder.
        super.endAnimation(item)
    }

    override fun endAnimations() {
        // Queued holders never started, so they are put back to full scale and reported finished
        // directly.
        pendingAdditions.toList().forEach {
            resetScale(it.itemView)
            dispatchAddFinished(it)
        }
        pendingRemovals.toList().forEach {
            resetScale(it.itemView)
            dispatchRemoveFinished(it)
        }
        pendingAdditions.clear()
        pendingRemovals.clear()
        // Cancels through a copy, because each cancel runs the end listener, which removes its
        // holder from runningAnimations while the loop is still going.
        runningAnimations.toList().forEach { it.itemView.animate().cancel() }
        super.endAnimations()
    }

    /**
     * Counts queued and started scale animations on top of the superclass's own work;
     * DefaultItemAnimator's own finish check also calls this overridden isRunning, so neither side
     * reports the end while the other is busy.
     */
    override fun isRunning(): Boolean = super.isRunning() || pendingAdditions.isNotEmpty() ||
            pendingRemovals.isNotEmpty() || runningAnimations.isNotEmpty()

    private fun dispatchFinishedIfIdle() {
        // Because isRunning covers both sides, all animations are reported finished only when the
        // superclass and the scale animations are both idle.
        if (!isRunning) {
            dispatchAnimationsFinished()
        }
    }

    private fun resetScale(view: View) {
        view.scaleX = 1f
        view.scaleY = 1f
    }
}
