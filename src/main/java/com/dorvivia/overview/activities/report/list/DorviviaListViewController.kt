/*
 * Connects a paged report list screen to its view model. It installs endless-scroll lambdas, view
 * model hooks and LiveData observers. Each time rows arrive, it rebuilds the list as filter items,
 * an optional multi-grouping indicator, an optional totals row and then the rows. Row actions such
 * as pausing, changing a bid or restoring the default bid run in launched coroutines. Callbacks
 * mark the row as pending and then write it back to the view model. init has to run before the
 * list can page, show data or report load errors.
 */
package com.dorvivia.overview.activities.report.list

import android.arch.lifecycle.Observer
import android.content.Intent
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.detail.actions.ActionCallback
import com.dorvivia.overview.activities.detail.actions.BiddableActions
import com.dorvivia.overview.activities.report.list.ui.filterItem.FilterListItemViewHolder
import com.dorvivia.overview.activities.report.list.ui.reportEntity.ActionableListItemCallback
import com.dorvivia.overview.activities.report.list.ui.reportEntity.ReportEntityViewHolder
import com.dorvivia.overview.activities.report.list.ui.retryIndicator.RetryIndicatorViewHolder
import com.dorvivia.overview.activities.report.list.ui.totals.TotalsVH
import com.dorvivia.overview.activities.report.list.viewModel.DorviviaViewModel
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.core.Groupings
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.core.UserPresets
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.model.reports.Report
import com.dorvivia.overview.model.reports.ReportFilter
import com.dorvivia.overview.sharedUi.reusable.EndlessScrollController
import com.dorvivia.overview.sharedUi.reusable.EndlessScrollControllerImpl
import com.dorvivia.overview.sharedUi.reusable.MessageDisplay
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplay
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import timber.log.Timber

/**
 * Members such as listDisplay, dorviviaListViewModel, reportContext, router, errorDisplay,
 * lifecycleOwner and launch come from the delegated contract, so they resolve against the activity
 * passed in.
 */
class DorviviaListViewController(activity: DorviviaListContract)
    : DorviviaListContract by activity, ApplicationInjected {
    /**
     * While this job is active, consumeActivityResult drops returned rows; a null job counts as
     * inactive.
     */
    private var nextPageJob: Job? = null
    /**
     * Each service is looked up through the locator on first access and then cached, so nothing is
     * resolved before the controller first uses it.
     */
    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)
    private val userPresets: UserPresets by NeedleLocator.LazyCachedValue(this, UserPresets::class.java)
    private val session: SessionManager by NeedleLocator.LazyCachedValue(this, SessionManager::class.java)
    private val groupings: Groupings by NeedleLocator.LazyCachedValue(this, Groupings::class.java)
    internal val biddableActions: BiddableActions by NeedleLocator.LazyCachedValue(this, BiddableActions::class.java)

    /**
     * Snapshot of the user's visible columns, taken in init and compared in
     * verifyPrimaryColumnsChanged to detect a change made elsewhere.
     */
    private var primaryColumns: List<Column> = listOf()
    private val endlessScrollController: EndlessScrollController = EndlessScrollControllerImpl()

    object Config {
        const val ITEMS_PER_PAGE = 40
    }

    fun init(
            cachedRowListNavigationCallback: ReportEntityViewHolder.CachedRowNavigationCallback,
            totalsCallback: TotalsVH.TotalsCallback
    ) {
        // The loader is shown before the view model is asked for the next batch; with no view
        // model, only the loader appears.
        endlessScrollController.loadMore = {
            listDisplay.showListItemLoader()
            dorviviaListViewModel?.nextBatch()
        }
        // Falls back to false without a view model, so the scroll controller stops requesting
        // pages.
        endlessScrollController.hasMore = {
            dorviviaListViewModel?.hasMore ?: false
        }
        // Counts only loaded rows, not the filter, indicator and totals items that
        // showContentWithFilters puts before them.
        endlessScrollController.realItemCount = {
            dorviviaListViewModel?.items?.size ?: 0
        }

        primaryColumns = userPresets.visibleColumns

        listDisplay.init(
                endlessScrollController = endlessScrollController,
                cachedRowNavigationCallback = cachedRowListNavigationCallback,
                actionableListItemCallback = CachedItemActionableCallback(),
                retryCallback = ListItemRetryCallback(),
                filterCallback = FilterCallback(),
                totalsCallback = totalsCallback
        )

        // Each non-null emission stops the loading timer and redraws the whole list; null
        // emissions are ignored.
        dorviviaListViewModel?.itemsLiveData?.observe(lifecycleOwner, Observer { items ->
            if (items != null) {
                trackReportLoaded(items)
                showContentWithFilters(items)
            }
        }
        )

        // A CancellationException is not treated as an error, so it produces no event, no redraw
        // and no message. When stopRefreshing is true, the list keeps only its header items. The
        // error then goes to the in-list retry display.
        dorviviaListViewModel?.onError = { exception, stopRefreshing ->
            if (exception !is CancellationException) {
                stats.reportEvent("report_loadingError")
                if (stopRefreshing) showContentWithFilters(emptyList())
                adapterErrorDisplay.handleError(exception)
            }
        }
        // trackReportAsSeen runs before the list is cleared, so it still reads the scroll position
        // of the report being replaced.
        dorviviaListViewModel?.loadingStarted = { isLoadingFirstBatch ->
            stats.startTimer("reportLoading")
            stats.reportEvent("report_loadingStarted")
            trackReportAsSeen()

            listDisplay.loadingFirstBatch = isLoadingFirstBatch
            if (isLoadingFirstBatch) {
                // For a first batch, the old rows are removed and only the header items stay until
                // new rows arrive.
                showContentWithFilters(emptyList())
            }
            listDisplay.showListItemLoader()
        }
        dorviviaListViewModel?.onRefreshStateChanged = { refreshing ->
            listDisplay.refreshLoaderVisible = refreshing
        }

        dorviviaListViewModel?.lastReport?.observe(
                lifecycleOwner,
                Observer { report ->
                    if (report != null) {
                        handleReportMessages(report)
                    }
                }
        )
    }

    /**
     * Only reports that carry messages are handled; the rest return at once.
     */
    private fun handleReportMessages(report: Report) {
        if (!report.hasMessage) {
            return
        }
        // The single-ZP-error case is checked first, so it wins over the generic branch when both
        // flags hold; non-error messages are only logged.
        if (report.hasOnlyOneZpErrorMessage) {
            errorDisplay.showErrorMessage(R.string.fetch_report_zp_error)
        } else if (report.hasAnyMessageError) {
            errorDisplay.showErrorMessage(R.string.fetch_report_generic_error)
            Timber.e("Unexpected report error message: %s".format(report.messages.toString()))
        } else {
            Timber.e("Unexpected report non error message: %s".format(report.messages.toString()))
        }
    }


    /**
     * The flag is false only for the first filter when there are at least two. For example,
     * filters [A, B, C] give false, true, true, and a single filter [A] gives true.
     */
    private fun showContentWithFilters(items: List<ActionableListItem>) {
        val filters = reportContext.criteriaLiveData.value?.filters?.list ?: emptyList()
        val filterListItems = filters.mapIndexed { index, filter ->
            FilterListItem(filter, !(index == 0 && filters.size > 1))
        }

        val criteria = reportContext.criteriaLiveData.value
        val groupings = criteria?.groupings ?: emptyList()
        // A single grouping shows no indicator: one grouping gives an empty list and a null
        // indicator, while two or more groupings pass through unchanged.
        val filteredGroupings = if (groupings.size <= 1) emptyList() else groupings
        val indicator = if (!filteredGroupings.isEmpty()) {
            MultigroupingIndicatorListItem(filteredGroupings)
        } else null

        // Totals appear only when both a last report and criteria exist; otherwise listOfNotNull
        // drops the item.
        val totals =
                dorviviaListViewModel?.lastReport?.value?.let { report ->
                    criteria?.let { criteria ->
                        TotalsListItem(
                                report,
                                criteria
                        )
                    }
                }

        // The order is filters, indicator, totals, then rows. For example, two filters, three
        // groupings, a loaded report and 40 rows give 2 + 1 + 1 + 40 = 44 items.
        val content = filterListItems + listOfNotNull(
                indicator,
                totals
        ) + items


        listDisplay.setItems(content)

        // showEmpty is called after setItems, so the header items are already set when the empty
        // state is shown.
        if (items.isEmpty()) {
            listDisplay.showEmpty()
        }
    }

    /**
     * Stops the reportLoading timer started in loadingStarted and starts reportWatching, which
     * trackReportAsSeen later stops. The criteria come from the first row, so an empty list
     * reports empty strings.
     */
    private fun trackReportLoaded(items: List<ActionableListItem>) {
        val firstItem = items.firstOrNull()
        val time = stats.stopTimer("reportLoading")
        stats.startTimer("reportWatching")
        stats.reportEvent(
                "report_loaded",
                "groupBy" to (firstItem?.criteria?.groupings?.joinToString(",") {
                    it.name
                } ?: ""),
                "timeRange" to (firstItem?.criteria?.timeRange?.rangeType?.name ?: ""),
                "filtersCount" to (firstItem?.criteria?.filters?.list?.size?.toString() ?: ""),
                "loadingTime" to time.toString()
        )
    }

    /**
     * Returns early when there is no view model or the last visible position is 0, leaving the
     * reportWatching timer running. The seenItems field is the last visible position, not a count
     * of distinct rows.
     */
    fun trackReportAsSeen() {
        val firstItem = (dorviviaListViewModel?.items)?.firstOrNull()
        val reportLiveData = dorviviaListViewModel?.lastReport ?: return

        val lastSeenPosition = endlessScrollController.lastVisibleItemPosition
        if (lastSeenPosition == 0) return

        val time = stats.stopTimer("reportWatching")
        stats.reportEvent(
                "report_seen",
                "groupBy" to (firstItem?.criteria?.groupings?.joinToString(",") {
                    it.name
                } ?: ""),
                "filtersCount" to (firstItem?.criteria?.filters?.list?.size?.toString() ?: ""),
                "allItems" to (reportLiveData.value?.totalRows ?: 0).toString(),
                "timeRange" to (firstItem?.criteria?.timeRange?.rangeType?.name ?: ""),
                "seenItems" to lastSeenPosition.toString(),
                "readingTime" to time.toString()
        )
    }

    /**
     * An active job causes the returned row to be discarded; an inactive or null job lets the row
     * merge into the view model.
     */
    fun consumeActivityResult(cachedRow: CachedRow) {
        when (nextPageJob?.isActive) {
            true -> Unit
            else -> dorviviaListViewModel?.updateEntities(cachedRow)
        }
    }

    // Drops the loaded data when the current client differs from the one the data belongs to
    fun verifyClientChanged() {
        // Data is cleared only when the ids differ and the stored id is non-empty; a null or empty
        // stored id never triggers a clear.
        if (dorviviaListViewModel?.clientId != session.currentClientId) {
            dorviviaListViewModel?.clientId?.let { clientId ->
                if (clientId.isNotEmpty()) {
                    dorviviaListViewModel?.clearAllData()
                }
            }
        }
    }

    fun verifyPrimaryColumnsChanged() {
        val newPrimaryColumns = userPresets.visibleColumns
        // The comparison is order-sensitive, so the same columns in a new order also count as a
        // change. The cache is invalidated before forceReload so the reload does not reuse old
        // column data.
        if (!primaryColumns.toTypedArray().contentEquals(newPrimaryColumns.toTypedArray())) {
            primaryColumns = userPresets.visibleColumns
            reportColumnDataProvider.invalidateCache()
            listDisplay.forceReload()
        }
    }

    /**
     * Toggle and restore-default report a stats event before launching; a bid change launches
     * without one.
     */
    inner class CachedItemActionableCallback : ActionableListItemCallback {
        override fun onToggleChange(actionableItem: ActionableListItem, active: Boolean) {
            stats.reportEvent("reportToggle_biddable")
            launch {
                biddableActions.changePauseState(actionableItem, viewModelToggleChangeCallback, active)
            }
        }

        override fun onBidChanged(actionableItem: ActionableListItem, bid: BigDecimal) {
            launch {
                biddableActions.changeBid(actionableItem, viewModelBidChangeCallback, bid)
            }
        }

        override fun onRestoreDefaultBidButtonClicked(actionableItem: ActionableListItem) {
            stats.reportEvent("ua_delete_bid")
            launch {
                biddableActions.restoreDefaultBid(actionableItem, viewModelBidChangeCallback)
            }
        }
    }

    /**
     * Marks the row as pending when an action starts and clears the flag on success or failure.
     * Failures go to the activity's errorDisplay rather than the in-list retry display.
     */
    open inner class ToggleChangeActionCallback(
            private val viewModel: DorviviaViewModel<ActionableListItem>?
    ) : ActionCallback {
        override fun actionStarted(listItem: ActionableListItem) {
            onNewRowData(listItem = listItem, pendingRequest = true)
        }

        override fun actionFinishedWithSuccess(listItem: ActionableListItem) {
            onNewRowData(listItem = listItem, pendingRequest = false)
        }

        override fun actionFailure(listItem: ActionableListItem, throwable: Throwable) {
            onNewRowData(listItem = listItem, pendingRequest = false)
            errorDisplay.handleError(throwable)
        }

        /**
         * Copying the action state keeps the row's other flags, so only the toggle-pending flag
         * changes before the row is written back.
         */
        protected open fun onNewRowData(listItem: ActionableListItem, pendingRequest: Boolean) {
            listItem.actionState.copy(hasPendingToggleRequest = pendingRequest).let { newActionState ->
                viewModel?.updateEntities(listItem.withNewActionState(newActionState))
            }
        }
    }

    inner class BidChangeActionCallback(
            private val viewModel: DorviviaViewModel<ActionableListItem>?
    ) : ToggleChangeActionCallback(viewModel) {
        /**
         * Same flow as the toggle callback, but it flips the bid-edit pending flag instead.
         */
        override fun onNewRowData(listItem: ActionableListItem, pendingRequest: Boolean) {
            listItem.actionState.copy(hasPendingBidEditRequest = pendingRequest).let { newActionState ->
                viewModel?.updateEntities(listItem.withNewActionState(newActionState))
            }
        }
    }

    /**
     * Lazy means the view model is read on first use and kept from then on. Later changes to
     * dorviviaListViewModel are not seen by this callback.
     */
    private val viewModelToggleChangeCallback: ToggleChangeActionCallback by lazy {
        ToggleChangeActionCallback(
                viewModel = dorviviaListViewModel
        )
    }

    /**
     * Like the toggle callback, this captures the view model on first use and keeps that instance.
     */
    private val viewModelBidChangeCallback: BidChangeActionCallback by lazy {
        BidChangeActionCallback(
                viewModel = dorviviaListViewModel
        )
    }

    /**
     * The variables come from the injected groupings service; removing a filter is delegated to
     * reportContext.
     */
    inner class FilterCallback : FilterListItemViewHolder.FilterCallback {
        override fun getVariables(): List<CustomVariableResource> {
            return groupings.customVariables
        }

        override fun onFilterRemove(filter: ReportFilter) {
            stats.reportEvent("chParam_delete_filter")
            reportContext.removeFilter(filter)
        }
    }

    // Shows list errors as a retry message inside the list
    private val listMessageDisplay = object : MessageDisplay {
        override fun cancelMessage() {
            listDisplay.cancelMessage()
        }

        // Only resId is used; length and action are ignored, and the text appears as a retry
        // message inside the list.
        override fun showMessage(resId: Int, length: Int, action: MessageDisplay.Action?) {
            listDisplay.showRetryMessage(resId)
        }

        override fun startActivity(intent: Intent) {
            router.startActivity(intent)
        }

        // String messages are never shown as given; they are replaced by the generic error string.
        override fun showMessage(message: String, length: Int, action: MessageDisplay.Action?) {
            showMessage(R.string.error_generic, length, action)
        }
    }

    /**
     * Routes load errors to listMessageDisplay and sends unauthorised responses to the login
     * screen.
     */
    private val adapterErrorDisplay = object : MessageErrorDisplay {
        override val messageDisplay: MessageDisplay
            get() = listMessageDisplay

        override fun handleUnauthorised() {
            router.goToLogin()
        }
    }

    /**
     * Asks the view model to retry after reporting an event; nothing is retried when there is no
     * view model.
     */
    inner class ListItemRetryCallback : RetryIndicatorViewHolder.RetryCallback {
        override fun onRetryClick() {
            stats.reportEvent("ua_c_retry")
            dorviviaListViewModel?.retry()
        }
    }
}
