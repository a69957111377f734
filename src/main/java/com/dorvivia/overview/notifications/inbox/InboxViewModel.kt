/*
 * Fetches inbox pages from NotificationsApi and keeps the combined list in itemsLiveData.
 * currentOffset counts the items already loaded, and pendingOffset holds the offset of the request
 * in flight. Starting a fetch cancels any earlier one.
 */
package com.dorvivia.overview.notifications.inbox

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.beltenex.common.coroutines.JobHolder
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.notifications.api.NotificationsApi
import com.dorvivia.overview.notifications.model.InboxItem
import com.dorvivia.overview.notifications.model.PagedResponse

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job

import org.threeten.bp.Instant

import timber.log.Timber

/**
 * Pages through the notifications inbox and cancels its coroutines when cleared.
 */
class InboxViewModel(app: Application) : AndroidViewModel(app), ApplicationInjected, JobHolder {

    companion object {
        private const val PAGE_SIZE = 50
    }

    override val job: Job = Job()
    private val api: NotificationsApi by NeedleLocator.LazyCachedValue(this, NotificationsApi::class.java)
    private var pageJob: Job? = null
    /**
     * Set to currentOffset while a request runs and to -1 when it succeeds, so nextBatch can
     * detect a duplicate request.
     */
    private var pendingOffset = 0

    private var currentOffset = 0

    private var lastPage: PagedResponse<InboxItem>? = null
    var onError: (Throwable) -> Unit = { }
    val itemsLiveData: MutableLiveData<List<InboxItem>> = MutableLiveData()

    fun firstBatch() {
        currentOffset = 0
        fetchNextBatch()
    }

    fun nextBatch() {
        // For example, after a page of 50 items loads, currentOffset is 50 and pendingOffset is
        // -1, so the fetch proceeds. While that request is running, both are 50 and the call
        // returns early.
        if (pendingOffset == currentOffset) {
            Timber.d("Given criteria has pending request")
            return
        }
        fetchNextBatch()
    }

    private fun fetchNextBatch() {
        pageJob?.cancel()
        pageJob = launch {
            try {
                pendingOffset = currentOffset
                val page = api.getInbox(currentOffset, PAGE_SIZE)
                lastPage = page
                // An offset of 0 replaces the list, and any other offset appends the page to what
                // is already loaded.
                if (currentOffset == 0) {
                    itemsLiveData.value = page.items
                } else {
                    itemsLiveData.value = itemsLiveData.value.orEmpty() + page.items
                }
                // The next offset comes from the list size, e.g. 50 loaded plus 50 new gives 100.
                currentOffset = itemsLiveData.value?.size ?: 0
                pendingOffset = -1
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a superseded fetch is not reported through
                // onError.
                throw e
            } catch (e: Throwable) {
                onError(e)
                Timber.e(e)
            }
        }
    }

    fun updateItem(inboxItem: InboxItem) {
        itemsLiveData.value?.let { inboxItems ->
            val indexToReplace = inboxItems.indexOfFirst { it.id == inboxItem.id }
            if (indexToReplace == -1) return@let
            // Swaps in the item with the matching id at the same position. An unknown id leaves
            // the list unchanged.
            itemsLiveData.value = inboxItems.subList(0, indexToReplace) + inboxItem + inboxItems.subList(indexToReplace + 1, inboxItems.size)
        }
    }

    fun updateAllAsRead() {
        // Existing read timestamps are kept, and only unread items get the current time.
        itemsLiveData.value = itemsLiveData.value?.map { it.copy(read = it.read ?: Instant.now()) }
    }

    val hasMore: Boolean
        get() {
            val lastTotal = lastPage?.total ?: 0
            val currentSize = itemsLiveData.value?.size ?: 0
            // With a total of 120 and 100 items loaded this is true. Before any page arrives, the
            // total counts as 0, so it is false.
            return lastTotal > currentSize
        }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }
}
