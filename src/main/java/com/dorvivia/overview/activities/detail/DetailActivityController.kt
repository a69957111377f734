/*
 * Drives the detail screen for one report row. init copies the row and criteria from params, or
 * else from saved state, into state. refresh then loads a one-row report, an aggregated report for
 * the graph and optional item details, stores the results in state and calls showItem to push them
 * to detailDisplay. Every method reads the row and criteria back through state, so each one sees
 * the latest setItemRow or setItemCriteria. Bid and pause changes go through biddableActions and
 * the two inner callbacks, which mark the row as pending, redraw it and set itemEdited so the
 * Intent built by getResultIntent reports the edit.
 */
package com.dorvivia.overview.activities.detail

import android.content.ClipData
import android.content.Intent

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.detail.actions.ActionCallback
import com.dorvivia.overview.activities.detail.actions.BiddableActions
import com.dorvivia.overview.activities.report.list.ActionableListItem
import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.core.BusinessToggles
import com.dorvivia.overview.core.customNotificationsEnabled
import com.dorvivia.overview.core.Groupings
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.core.UserPresets
import com.dorvivia.overview.model.campaigns.ItemDetailResource
import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.criteria.AggregatedReportCriteria
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.reports.AggregatedReport
import com.dorvivia.overview.model.reports.Report
import com.dorvivia.overview.model.reports.ReportFilter
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnData
import com.dorvivia.overview.storage.AppStorage
import com.dorvivia.overview.views.bidEditor.ChangeBidDialogFragment

import java.math.BigDecimal

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

import timber.log.Timber

class DetailActivityController(activity: DetailContract) : DetailContract by activity, ApplicationInjected {

    /**
     * Each service below is looked up through NeedleLocator with this controller as the
     * ApplicationInjected owner.
     */
    private val stats by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)
    private val portal by NeedleLocator.LazyCachedValue(this, DorviviaPortal::class.java)
    private val userPresets by NeedleLocator.LazyCachedValue(this, UserPresets::class.java)
    private val groupings by NeedleLocator.LazyCachedValue(this, Groupings::class.java)
    private val biddableActions by NeedleLocator.LazyCachedValue(this, BiddableActions::class.java)
    private val storage by NeedleLocator.LazyCachedValue(this, AppStorage::class.java)
    private val toggles by NeedleLocator.LazyCachedValue(this, BusinessToggles::class.java)

    private val itemRow: ReportRow?
        get() = state.row

    /**
     * Falls back to INITIAL_CRITERIA, so callers never get null criteria even before init has
     * stored any.
     */
    private val itemCriteria: Criteria
        get() = state.criteria ?: AppStorage.Defaults.INITIAL_CRITERIA

    /**
     * Builds a new CachedRow from the current row and criteria on every read, so a caller that
     * holds the result keeps a snapshot that later setItemRow calls do not change.
     */
    private val chachedRow
        get() =
            if (itemRow != null) CachedRow(itemRow!!, itemCriteria)
            else null

    private val displayToggleChangeCallback = DisplayToggleChangeCallback()
    private val bidChangeCallback = DisplayBidChangeCallback()
    private var itemJob: Job? = null

    /**
     * Edit mode and normal mode ask the provider for different column sets. Without a row there is
     * nothing to describe, so the list is empty.
     */
    private fun columnsToDisplay(): List<ReportColumnData> =
            if (itemRow != null) {
                if (state.inCustomizeMode) {
                    reportColumnDataProvider.prepareColumnsForDetailInEditMode(itemRow!!)
                } else {
                    reportColumnDataProvider.prepareColumnsForDetail(itemRow!!)
                }
            } else {
                emptyList()
            }

    /**
     * Narrows the current criteria to this single item. For a row with entityType T and
     * universalId "42", groupings become [T] and ReportFilter(T, "42") is added to the existing
     * filters. The global criteria are then merged in before taking the aggregated form. Returns
     * null when either value is missing.
     */
    private fun getAggregatedRefreshCriteria(): AggregatedReportCriteria? {
        val itemEntityType = itemRow?.entityType
        val itemId = itemRow?.universalId

        if (itemEntityType != null && itemId != null) {
            val entityTypeWithId = ReportFilter(itemEntityType, itemId)
            return itemCriteria
                    .copy(groupings = listOf(itemEntityType), filters = itemCriteria.filters + listOf(entityTypeWithId))
                    .withGlobalCriteria(storage.globalCriteria).aggregated
        } else {
            Timber.w("Unable to create aggregated criteria: no id and/or entityType")
            return null
        }
    }

    /**
     * item_edited is always set. item_content is added only when both row and criteria exist, as
     * the JSON of a CachedRow built from them.
     */
    private fun getResultIntent(): Intent {
        return Intent().apply {
            putExtra("item_edited", state.itemEdited)
            state.row?.let {
                state.criteria?.let {
                    putExtra("item_content", gson.toJson(CachedRow(state.row!!, state.criteria!!)))
                }
            }
        }
    }

    private fun initCachedRow(): Boolean {
        // Values passed in params win over saved state. State is used only for the fields that
        // params leave null.
        val criteria = params.criteria ?: state.criteria
        val row = params.row ?: state.row

        // Both values are needed. If either one is missing, the screen is closed and false tells
        // init to stop.
        if (criteria != null && row != null) {
            state.criteria = criteria
            state.row = row

            return true
        } else {
            router.finishActivity()
            Timber.e("Unable to setContent DetailActivityController. no Criteria in params. Finishing")

            return false
        }
    }

    /**
     * Picks the report row whose universalId matches the current row. When there is no match, or
     * the match is empty, the old row is kept so the screen never shows an empty item.
     */
    private fun obtainValidSingleItem(report: Report): ReportRow? {
        var refreshedRow: ReportRow? = report.rows.firstOrNull { i -> i.universalId == itemRow?.universalId }

        if (refreshedRow == null || refreshedRow.empty) {
            refreshedRow = itemRow
            Timber.d("Unable to refresh item with valid row. reusing old row object")
        }

        return refreshedRow
    }

    private fun prepareAggregatedReportJob(): Deferred<AggregatedReport>? {
        val aggregatedRefreshCriteria = getAggregatedRefreshCriteria()
        return if (aggregatedRefreshCriteria != null) {
            portal.getAggregatedReport(aggregatedRefreshCriteria)
        } else {
            Timber.e(Exception("Unable to refresh graph - no aggregated criteria"))
            null
        }
    }

    /**
     * Filters the current criteria by the row's universalId, which is an empty string when there
     * is no row, and passes 0 and 1 to getReport along with it.
     */
    private fun prepareReportJob(): Deferred<Report> {
        val universalId = itemRow?.universalId ?: ""

        return portal.getReport(itemCriteria.copy(filter = universalId), 0, 1)
    }

    /**
     * Clears any shown error first. Passing criteria replaces the stored ones before reloading,
     * and passing null reloads with the current ones.
     */
    fun refresh(criteria: Criteria? = null) {
        errorDisplay.cancelMessage()
        if (criteria != null) setItemCriteria(criteria)
        refreshDetail()
    }

    private fun refreshDetail() {
        // Cancels any earlier refresh so that an older, slower request cannot overwrite state
        // after a newer one.
        itemJob?.cancel()

        itemJob = launch {
            try {
                startLoaders()
                // Both report requests are created before anything is awaited. The item details
                // are then fetched while those requests are pending.
                val aggregatedReportJob = prepareAggregatedReportJob()
                val itemReportJob = prepareReportJob()

                val universalId = itemRow?.universalId ?: ""
                val primaryGrouping = itemCriteria.primaryGrouping

                val extraDetails = safeFetchItemDetails(universalId, primaryGrouping)

                // The row is stored before the aggregated report is awaited. If that second await
                // throws, state keeps the new row, showItem is skipped and the error goes to
                // errorDisplay.
                val freshRow = itemReportJob.await()
                // extraDetails may be null. It still replaces itemDetailResource on the copy.
                val refreshedRow = obtainValidSingleItem(freshRow)?.copy(itemDetailResource = extraDetails)
                setItemRow(refreshedRow)

                state.aggregatedReport = aggregatedReportJob?.await()

                showItem()
            } catch (e: Throwable) {
                errorDisplay.handleError(e)
            } finally {
                detailDisplay.graphLoading = false
                detailDisplay.detailsLoading = false
                if (detailDisplay.refreshLoaderVisible) {
                    detailDisplay.refreshLoaderVisible = false
                }
            }
        }
    }

    private fun setItemCriteria(value: Criteria) {
        state.criteria = value
    }

    private fun setItemRow(value: ReportRow?) {
        this.state.row = value
    }

    /**
     * Because itemCriteria returns state.criteria whenever it is set, the first branch runs only
     * while state.criteria is null, which is the first full load. Otherwise only the refresh
     * loader is shown, plus the graph loader when no aggregated report is stored yet.
     */
    private fun startLoaders() {
        if (state.criteria != itemCriteria) {
            detailDisplay.detailsLoading = true
            detailDisplay.graphLoading = true
        } else {
            if (state.aggregatedReport == null) detailDisplay.graphLoading = true
            detailDisplay.refreshLoaderVisible = true
        }
    }

    /**
     * With no campaign URL, an empty string is copied and the copy is still confirmed.
     */
    fun copyCampaignUrl() {
        val clipboardData = ClipData.newPlainText("Dorvivia Campaign Url", itemRow?.campaignUrl ?: "")
        clipboardManager.setPrimaryClip(clipboardData)
        detailDisplay.confirmCampaignUrlCopy()
    }

    /**
     * Only the first grouping's name is sent, or an empty string when the list is empty. The
     * result extras from getResultIntent ride along, and this activity closes after opening the
     * report.
     */
    fun drillDown(groupings: List<GroupBy> = emptyList()) {
        val resultIntent = getResultIntent()

        resultIntent.putExtra("item_drilldown", groupings.firstOrNull()?.name ?: "")
        router.openReport(
                intentWithExtras = resultIntent
        )
        router.finishActivity()
    }

    /**
     * Returns early when initCachedRow has already closed the screen.
     */
    fun init() {
        if (!initCachedRow()) return
        state.itemIndex = params.itemIndex

        val customNotsEnabled = toggles.customNotificationsEnabled()
        // Notifications need the toggle enabled and either an offerId or a campaignId on the row.
        val itemAllowsNotifications = (itemRow?.offerId != null || state.row?.campaignId != null) && customNotsEnabled
        detailDisplay.init(userPresets.dashboardColumns, itemAllowsNotifications)
    }

    /**
     * Does nothing without a row. A confirmed bid goes through the same saveBid check as any other
     * bid, and a reset runs in its own coroutine with the shared bid callback.
     */
    fun onBidChange() {
        val cached = chachedRow

        if (cached != null) {
            detailDisplay.showBidChangeDialog(cached, object : ChangeBidDialogFragment.Callback {
                override fun onBidChangeConfirm(bid: BigDecimal) {
                    saveBid(bid)
                }

                override fun onResetToDefault(item: ActionableListItem) {
                    launch {
                        biddableActions.restoreDefaultBid(item, bidChangeCallback)
                    }
                }
            })
        }
    }

    /**
     * Only non-empty URLs are opened. A null or empty URL is ignored.
     */
    fun openCampaignUrl() {
        val campaignUrl = itemRow?.campaignUrl

        if (!campaignUrl.isNullOrEmpty()) {
            router.openUrl(campaignUrl!!)
        }
    }

    /**
     * Reports two events: the full ordered column list and the visible columns. Each event sends a
     * count and a comma-joined list.
     */
    fun pause() {
        stats.reportEvent("endStatus_allColumnsByUserOrder",
                "columnsCount" to userPresets.allColumnsByUserOrder.size.toString(),
                "columns" to userPresets.allColumnsByUserOrder.joinToString(","))

        stats.reportEvent("endStatus_visibleColumns",
                "columnsCount" to userPresets.visibleColumns.size.toString(),
                "columns" to userPresets.visibleColumns.joinToString(","))
    }

    /**
     * Only campaign, offer and lander items have details to fetch. For any other grouping, and for
     * any thrown error, the result is null, so refreshDetail continues without details.
     */
    internal suspend fun safeFetchItemDetails(id: String, type: GroupBy): ItemDetailResource? {
        try {
            return if (listOf(GroupBy.campaign, GroupBy.offer, GroupBy.lander).contains(type)) {
                portal.getItemAsync(type, id)
            } else {
                Timber.d("Unsupported item type to fetch details")
                null
            }
        } catch (e: Throwable) {
            Timber.e("Unable to fetch details for item $type with id: $id")
            return null
        }
    }

    /**
     * compareTo is used instead of equals, so a value such as 0.00 is rejected just like 0
     * regardless of scale.
     */
    fun saveBid(bid: BigDecimal) {
        if (bid.compareTo(BigDecimal.ZERO) == 0) {
            errorDisplay.showErrorMessage(R.string.error_invalid_bid_value)
            return
        }

        val cached = chachedRow

        if (cached != null) {
            // An empty row cannot carry a bid change, so the user sees the failure message
            // instead.
            if (cached.row.empty) {
                Timber.e(Exception("Cached row is null, unable to save bid"))
                errorDisplay.showErrorMessage(R.string.error_bid_change_fail)
                return
            }

            launch {
                biddableActions.changeBid(cached, bidChangeCallback, bid)
            }
        }
    }

    /**
     * Redraws the whole screen from state. It is called after refreshes, column or mode changes
     * and action callbacks.
     */
    fun showItem() {
        if (itemRow != null && !itemRow!!.empty) {
            val cached = chachedRow

            if (cached != null) {
                val row = cached.row

                detailDisplay.drilldownActionsVisible = cached.canDrillDown
                detailDisplay.toggleCustomizeMode(state.inCustomizeMode)
                detailDisplay.setSourceRow(cached, columnsToDisplay(), groupings.customVariables)
                detailDisplay.setProfit(cached.row.profit?.toFloat() ?: 0f)

                detailDisplay.setCampaignUrl(cached.row.campaignUrl)
                detailDisplay.displayTags(cached.row.tags)
                // The stored bid is shown when present. A biddable row without a bid shows ZERO,
                // and a non-biddable row shows null.
                val bidValue = row.biddableCampaign.bid ?: if (row.isBiddable) {
                    BigDecimal.ZERO
                } else null

                detailDisplay.displayBidValue(bidValue)
                detailDisplay.bidIsEditable = row.isBiddable
                detailDisplay.showAvailableGroupings(groupings.getAvailableGroupingMenuItemsForRow(itemCriteria, row), groupings.customVariables)

                val imageUrl = cached.row.imageUrl
                detailDisplay.imageContainerVisible = imageUrl != null

                if (imageUrl != null) {
                    detailDisplay.loadImage(imageUrl)
                }

                // The graph is redrawn only when an aggregated report is stored. Otherwise the
                // previous graph stays as it is.
                if (state.aggregatedReport != null) {
                    detailDisplay.showGraph(state.aggregatedReport!!.data, userPresets.dashboardChartColumns)
                }
            }
        } else {
            Timber.e("Unable to show empty row")
        }
    }

    /**
     * Removes the column if it is charted, otherwise adds it.
     */
    fun toggleColumnOnChart(column: Column) {
        if (userPresets.dashboardChartColumns.contains(column)) {
            userPresets.dashboardChartColumns = userPresets.dashboardChartColumns - column
        } else {
            // The types keep the order in which they first appear. If the chart holds types A then
            // B and a column of type C is added, every B column is removed before C is appended,
            // while A stays.
            val currentSelectedTypes = userPresets.dashboardChartColumns.map { it.valueType }.toSet().toList()

            // Only two value types fit on the chart; drop columns of the second type to make room
            if (currentSelectedTypes.size >= 2 && !currentSelectedTypes.contains(column.valueType))
                userPresets.dashboardChartColumns = userPresets.dashboardChartColumns.filter { it.valueType != currentSelectedTypes[1] }

            userPresets.dashboardChartColumns = userPresets.dashboardChartColumns + column
        }

        // The graph is redrawn only when report data exists. The preset change itself is kept
        // either way.
        if (state.aggregatedReport != null && state.aggregatedReport!!.data != null) {
            detailDisplay.showGraph(state.aggregatedReport!!.data, userPresets.dashboardChartColumns)
        }
    }

    /**
     * Every column change ends with showItem so the list reflects the provider's new state at
     * once.
     */
    fun toggleColumnVisibility(column: Column) {
        reportColumnDataProvider.toggleColumnVisibility(column)
        showItem()
    }

    /**
     * Stored in state because columnsToDisplay reads the mode there on each redraw.
     */
    fun toggleCustomizeMode(customMode: Boolean) {
        state.inCustomizeMode = customMode
        showItem()
    }

    /**
     * Does nothing without a row. The pause change runs in a coroutine and reports back through
     * displayToggleChangeCallback.
     */
    fun togglePauseState(active: Boolean) {
        val cached = chachedRow

        if (cached != null) {
            launch {
                biddableActions.changePauseState(cached, displayToggleChangeCallback, active)
            }
        }
    }

    fun updateColumnPosition(column: Column, position: Int) {
        reportColumnDataProvider.updateColumnPosition(column, position)
        showItem()
    }

    /**
     * Tracks the bid request by setting hasPendingBidEditRequest on the stored row. Only a success
     * marks the item as edited.
     */
    inner class DisplayBidChangeCallback : ActionCallback {

        /**
         * Items that are not a CachedRow leave the stored row unchanged.
         */
        private fun updateRowData(item: ActionableListItem, changeRequested: Boolean) {
            if (item is CachedRow) {
                val actionState = item.actionState.copy(hasPendingBidEditRequest = changeRequested)
                setItemRow(item.copy(actionState = actionState).row)
            }
        }

        /**
         * The start of a request is not redrawn through showItem. Only the bid state switches to
         * LOADING.
         */
        override fun actionStarted(item: ActionableListItem) {
            detailDisplay.setDspBidState(DetailActivityDisplay.DspBidState.LOADING)
            updateRowData(item, true)
        }

        override fun actionFinishedWithSuccess(item: ActionableListItem) {
            updateRowData(item, false)
            showItem()
            state.itemEdited = true
        }

        /**
         * Any snackbar is cleared before the error shows, and the pending flag is reset so the row
         * can be edited again.
         */
        override fun actionFailure(item: ActionableListItem, throwable: Throwable) {
            Timber.e(throwable, "Bid change failed")
            snackbarDisplay.cancelMessage()
            errorDisplay.showErrorMessage(R.string.error_bid_change_fail)
            updateRowData(item, false)
            showItem()
        }

    }

    /**
     * Same flow as the bid callback, but with hasPendingToggleRequest, and every step is redrawn
     * by calling showItem.
     */
    inner class DisplayToggleChangeCallback : ActionCallback {

        private fun onNewRowData(item: ActionableListItem, changeRequested: Boolean) {
            if (item is CachedRow) {
                val actionState = item.actionState.copy(hasPendingToggleRequest = changeRequested)
                setItemRow(item.copy(actionState = actionState).row)
            }

            showItem()
        }

        /**
         * The row is reset and redrawn before the error is handled, so the display no longer shows
         * a pending change.
         */
        override fun actionFailure(item: ActionableListItem, throwable: Throwable) {
            onNewRowData(item, false)
            errorDisplay.handleError(throwable)
        }

        override fun actionFinishedWithSuccess(item: ActionableListItem) {
            onNewRowData(item, false)
            state.itemEdited = true
        }

        override fun actionStarted(item: ActionableListItem) {
            onNewRowData(item, true)
        }
    }
}
