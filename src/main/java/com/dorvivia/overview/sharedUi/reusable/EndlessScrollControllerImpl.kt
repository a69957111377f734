/*
 * Implements endless scrolling with one scroll listener. Each onScrolled event on a
 * LinearLayoutManager list compares the last visible position with realItemCount, and calls
 * loadMore when fewer than loadingOffset items remain and hasMore returns true.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import timber.log.Timber

class EndlessScrollControllerImpl : EndlessScrollController {

    override var lastVisibleItemPosition = 0

    override var loadMore: (() -> Unit)? = null

    override var pendingRequest: Boolean = false

    override val loadingOffset: Int = 20

    override var hasMore = { false }

    override var realItemCount = { 0 }

    override fun init(recyclerView: RecyclerView) {
        // Removing before adding keeps repeated init calls from registering the same listener
        // twice on one RecyclerView.
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.addOnScrollListener(scrollListener)
    }

    private fun onScroll(layoutManager: LinearLayoutManager) {
        val totalItemCount = realItemCount.invoke()

        lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

        // findLastVisibleItemPosition returns -1 when no item is visible.
        if(lastVisibleItemPosition == -1) {
            Timber.d("No position")
            return
        }


        // With 50 items and position 35 visible, left is 15, below the offset of 20, so loadMore
        // runs if hasMore is true; this repeats on every scroll event while the condition holds.
        val left = totalItemCount - lastVisibleItemPosition
        Timber.d("Items: $totalItemCount - $lastVisibleItemPosition = $left [ hasMore = ${hasMore()} ] ")
        if (left < loadingOffset && totalItemCount > 0 && hasMore()) {
            Timber.d("Time to load more")
            loadMore?.invoke()
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            recyclerView.layoutManager.let {
                if (it is LinearLayoutManager) {
                    onScroll(it)
                }
            }
        }
    }
}
