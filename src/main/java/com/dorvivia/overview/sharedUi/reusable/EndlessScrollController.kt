/*
 * Contract for a RecyclerView scroll watcher that calls loadMore when the list nears its end and
 * hasMore allows it.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.support.v7.widget.RecyclerView

interface EndlessScrollController {

    var lastVisibleItemPosition: Int

    val loadingOffset: Int

    var hasMore: () -> Boolean

    var loadMore: (() -> Unit)?

    var realItemCount: () -> Int

    var pendingRequest: Boolean

    /**
     * Starts listening to scroll events of [recyclerView]
     */
    fun init(recyclerView: RecyclerView)
}
