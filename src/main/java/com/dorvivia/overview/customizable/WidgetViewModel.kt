/*
 * Keeps the ordered widget list in LiveData and keeps it in step with criteria changes, data
 * fetches and user edits. Setting criteria applies it to every widget, publishes the result, then
 * refreshes. A refresh marks widgets as pending and starts one deferred fetch per widget through
 * the contract's launch. Once every fetch has been awaited, the results are written back with the
 * pending flag cleared. Each add, remove, reorder or update passes the persistable form of the
 * list to onWidgetsCollectionChanged, and the contract must be set before criteria is assigned.
 */
package com.dorvivia.overview.customizable

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.dorvivia.overview.customizable.recycler.WidgetData
import com.dorvivia.overview.customizable.recycler.WidgetState
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.reports.ReportFilters
import com.dorvivia.overview.model.reports.Visibility
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import timber.log.Timber
import java.util.concurrent.CancellationException

class WidgetViewModel : ViewModel(), WidgetCollectionCallback {

    lateinit var contract: WidgetContract

    val widgets = MutableLiveData<List<WidgetData>?>()

    var criteria: Criteria? = null
        set(value) {
            // A null value is only stored, with no re-preparation or refresh.
            field = value
            if (value != null) {
                contract.launch {
                    val preparedWidgets = prepareWidgets(value).await()
                    widgets.value = preparedWidgets
                    refresh()
                }
            }
        }

    var onWidgetAdded: (WidgetData) -> Unit = {}

    var onWidgetsCollectionChanged: (List<WidgetData>) -> Unit = {}

    /**
     * Holds the latest batch of fetches so the next full refresh can cancel them, or a single
     * refresh can see that a batch is still active.
     */
    private var jobs: List<Deferred<WidgetData>> = emptyList()

    /**
     * A fetch error never fails a deferred: it completes with the unchanged widget instead, so
     * await only throws when the deferred itself is cancelled.
     */
    private fun defferFetchJobs(widgetsToRefresh: List<WidgetData>): List<CompletableDeferred<WidgetData>> {
        return widgetsToRefresh.map {
            CompletableDeferred<WidgetData>().apply {
                contract.launch {
                    try {
                        complete(it.fetchData(contract.portal))
                    } catch (exception: Exception) {
                        // on failure the widget keeps its current data; cancellation is not reported
                        if (exception !is CancellationException) {
                            contract.callback.onError(exception)
                        }
                        complete(it)
                    }
                }
            }
        }
    }

    private fun markAllWidgetsAsPendingRequest() {
        widgets.value = widgets.value?.map {
            it.updateState(it.state.copy(hasPendingRequest = true))
        }
    }

    private fun persistWidgets() {
        onWidgetsCollectionChanged(widgets.value?.map { it.persistable() } ?: emptyList())
    }

    /**
     * The deferred is completed before this returns; if any widget throws while applying the
     * criteria, the whole old list is kept.
     */
    private fun prepareWidgets(criteria: Criteria): CompletableDeferred<List<WidgetData>?> {
        return CompletableDeferred<List<WidgetData>?>().apply {
            try {
                complete(widgets.value?.map { it.onCriteriaUpdate(criteria) })
            } catch (exception: Exception) {
                if (exception !is CancellationException) {
                    contract.callback.onError(exception)
                }
                complete(widgets.value)
            }
        }
    }

    private fun refreshAll() {
        markAllWidgetsAsPendingRequest()
        // Cancelling the older deferreds makes their pending await throw CancellationException, so
        // the older launch gets null and cannot overwrite newer results.
        jobs.forEach { it.cancel() }
        val localJobs = defferFetchJobs(widgets.value ?: emptyList())
        jobs = localJobs
        contract.launch {
            val finishedWidgets = safeFinishFetchJobs(localJobs)
            // A null result leaves the list as it is for the newer batch to fill in.
            finishedWidgets?.let { widgets.value = it }
        }
    }

    private fun refreshSingle(singleWidget: WidgetData) {
        updateWidget(singleWidget.updateState(singleWidget.state.copy(hasPendingRequest = true)))
        // A batch still in flight is replaced by a full refresh so no widget stays pending.
        if (jobs.any { it.isActive }) {
            refreshAll()
            return
        }
        val localJobs = defferFetchJobs(listOf(singleWidget))
        jobs = localJobs
        contract.launch {
            // The one result replaces its widget by id through updateWidget, which also persists
            // the list.
            val results = safeFinishFetchJobs(localJobs)?.firstOrNull()
            if (results != null) {
                updateWidget(results)
            }
        }
    }

    private fun restoreWidget(recentlyDeletedItem: WidgetData, deletedItemPosition: Int) {
        widgets.value = widgets.value?.toMutableList()?.apply {
            add(deletedItemPosition, recentlyDeletedItem)
        }
        contract.callback.scrollToPosition(deletedItemPosition)
        persistWidgets()
    }

    fun refresh(singleWidget: WidgetData? = null) {
        // Unlike the criteria setter, this checks the contract first and only logs when it is
        // missing.
        if (::contract.isInitialized.not()) {
            Timber.e("Unable to refresh widgets, uninitialized contract")
        } else {
            if (singleWidget != null) {
                refreshSingle(singleWidget)
            } else {
                refreshAll()
            }
        }
    }

    override fun removeWidget(data: WidgetData) {
        // a widget that is not found is restored at the end of the list
        val position = widgets.value?.indexOfFirst { it.widgetId == data.widgetId }?.takeIf { it != -1 } ?: widgets.value?.size ?: 0
        widgets.value = widgets.value?.filter {
            it.widgetId != data.widgetId
        }
        contract.callback.showRestoreWidgetSnackbar { restoreWidget(data, position) }
        persistWidgets()
    }

    internal suspend fun safeFinishFetchJobs(jobs: List<Deferred<WidgetData>>): List<WidgetData>? {
        return try {
            jobs.map { it.await() }.map {
                it.updateState(state = it.state.copy(hasPendingRequest = false))
            }
        } catch (throwable: Throwable) {
            // Cancellation returns null silently, while any other error is reported first.
            if (throwable !is CancellationException) {
                contract.callback.onError(throwable)
            }
            null
        }
    }

    override fun updateWidget(data: WidgetData, indexToUpdate: Int?) {
        // A given index is used as it is; otherwise the widget is found by id, and no match leaves
        // the list unchanged.
        val index = indexToUpdate
                ?: widgets.value?.indexOfFirst { data.widgetId == it.widgetId }?.takeIf { it != -1 }
        if (index != null && widgets.value != null) {
            widgets.value?.apply {
                // With three widgets and index 1, the leading part is [w0] and the trailing part
                // is [w2], so data lands at index 1.
                val leadingElements = subList(0, index)
                val trailingElements = subList(index + 1, size)
                widgets.value =
                        leadingElements + data + trailingElements
                persistWidgets()
            }
        }
    }

    override fun updateWidgetsOrder(ids: List<Long>) {
        val oldValue = widgets.value
        // The list takes the order of ids, and widgets whose id is not listed are dropped.
        widgets.value = ids.mapNotNull { id -> oldValue?.first { it.widgetId == id } }
        persistWidgets()
    }

    override fun addWidget(data: WidgetData) {
        // Ids [1, 4] give the new id 5, and an empty list gives 1.
        val lastId = widgets.value?.mapNotNull { it.widgetId }?.maxOrNull() ?: 0L
        val id = lastId + 1
        (criteria ?: data.criteria)?.let { criteria ->
            val newWidget = data
                .updateId(id)
                .onCriteriaUpdate(criteria.copy(
                        visibility = Visibility.ALL,
                        filter = "",
                        filters = ReportFilters(),
                        tags = emptyList()
                ))
            // The widget is added only when criteria or data.criteria is non-null, with visibility
            // reset to ALL and filters and tags cleared. refresh then fetches just this widget,
            // unless a batch is still active.
            widgets.value = widgets.value?.plus(newWidget)
            refresh(newWidget)
            onWidgetAdded(newWidget)
            persistWidgets()
        }
    }
}
