/*
 * Loads a paged list of items for a Criteria, either report rows or DSP bid adjustments, and
 * publishes the items, the last report and the campaign's custom variables through LiveData.
 * firstBatch resets all paging state, stores the criteria, starts the custom-variable lookup and
 * requests the first page. nextBatch then requests further pages at currentOffset and appends
 * them. pendingCriteria keeps a second request for the same criteria from starting while one is in
 * flight. refreshExistingEntities re-fetches the pages already loaded and merges them into the
 * list by universalId.
 */
package com.dorvivia.overview.activities.report.list.viewModel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.activities.report.list.ActionableListItem
import com.dorvivia.overview.activities.report.list.CachedAdjustment
import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.activities.report.list.DorviviaListViewController
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.model.campaigns.CampaignType
import com.dorvivia.overview.model.campaigns.ItemDetailResource
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.model.reports.Report
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException
import timber.log.Timber

class DorviviaListViewModel(app: Application) : AndroidViewModel(app), ApplicationInjected,
    DorviviaViewModel<ActionableListItem> {
    override val job: Job = Job()
    /**
     * One job is shared by page loads and refreshes; each new load cancels the previous job before
     * starting its own.
     */
    private var nextPageJob: Job = Job()
    private var customVariablesJob: Job = Job()
    /**
     * Count of items loaded so far, used as the next page's start; 0 means no page has loaded
     * since the last reset.
     */
    private var currentOffset: Int = 0
    /**
     * Criteria of the last successful load, which refreshExistingEntities re-fetches; resetState
     * does not clear it.
     */
    override var loadedCriteria: Criteria? = null
    @Volatile
    private var currentCriteria: Criteria? = null
    @Volatile
    private var pendingCriteria: Criteria? = null

    private val portal: DorviviaPortal by NeedleLocator.LazyCachedValue(this, DorviviaPortal::class.java)
    private val sessionManager: SessionManager by NeedleLocator.LazyCachedValue(this, SessionManager::class.java)

    override var loadingStarted: (Boolean) -> Unit = {}
    override var onError: (Throwable, Boolean) -> Unit = { _, _ -> }
    override var onRefreshStateChanged: (Boolean) -> Unit = {}
    override var clientId: String = ""

    override val itemsLiveData: MutableLiveData<List<ActionableListItem>> = MutableLiveData()
    override val customVariables: MutableLiveData<List<CustomVariableResource>> =
        MutableLiveData()
    override val lastReport: MutableLiveData<Report?> =
        MutableLiveData()

    private val reportFetcher by lazy { ReportRowDataFetcher() }
    private val adjustmentFetcher by lazy { DspBidAdjustmentDataFetcher() }

    /**
     * Strategy that returns one page of items for a criteria and an offset; selectFetcher picks
     * the implementation.
     */
    private interface ListDataFetcher {
        suspend fun fetchList(criteria: Criteria, offset: Int): List<ActionableListItem>
    }

    init {
        // Starts with an empty list and no report, so observers and hasMore see a defined empty
        // state before any load.
        itemsLiveData.value = arrayListOf()
        customVariables.value = emptyList()
        lastReport.value = null
    }

    /**
     * A bidAdjustment grouping selects the adjustment list; any other grouping selects report
     * rows.
     */
    private fun selectFetcher(criteria: Criteria): ListDataFetcher {
        return when {
            criteria.groupings.contains(GroupBy.bidAdjustment) -> adjustmentFetcher
            else -> reportFetcher
        }
    }

    override fun firstBatch(criteria: Criteria) {
        // resetState nulls currentCriteria, so it must run before the assignment, and
        // refreshCustomVariables reads the new criteria, so it must run after.
        resetState()
        currentCriteria = criteria

        refreshCustomVariables()

        nextBatch(false)
    }

    override val items: List<ActionableListItem>
        get() = itemsLiveData.value ?: arrayListOf()

    override val hasMore: Boolean
        get() {
            // Without a report there is nothing more to page, which is always the case for
            // adjustment lists. With totalRows 120 and 50 items loaded this returns true.
            val report = lastReport.value ?: return false
            return report.totalRows > items.size
        }

    override fun nextBatch(appendData: Boolean) {

        // Skips a request for criteria that already have one in flight. Both values being null
        // also counts as a match, so nothing is requested.
        if (pendingCriteria == currentCriteria) {
            Timber.d("Given criteria has pending request: $pendingCriteria")

            return
        }

        currentCriteria?.let {
            fetchNextBatch(it, appendData)
        }
    }

    private fun isFirstBatch(): Boolean = currentOffset == 0

    override fun retry() {
        // An offset of 0 means no page has loaded yet, so the whole first load is restarted;
        // otherwise the next page is requested again and appended.
        if (isFirstBatch()) {
            currentCriteria?.let {
                firstBatch(it)
            }
        } else {
            nextBatch(true)
        }
    }

    override fun onCleared() {
        super.onCleared()

        job.cancel()
        nextPageJob.cancel()

        pendingCriteria = null

        // After clearing, callbacks become no-ops, so work that finishes late reaches no UI.
        loadingStarted = {}
        onError = { _, _ -> }
    }

    private fun fetchNextBatch(criteria: Criteria, append: Boolean) {
        // Tells the UI whether this is the initial load or a next-page load.
        loadingStarted(isFirstBatch())

        nextPageJob.cancel()
        nextPageJob = launch {
            try {
                pendingCriteria = criteria

                val items = selectFetcher(criteria).fetchList(criteria, currentOffset)

                replaceOrAppend(items, append)
                loadedCriteria = criteria

                val current = sessionManager.currentClientId
                clientId = current ?: ""
                // The next offset is the new list size: a 50-item list plus a 50-item page gives
                // an offset of 100.
                currentOffset = this@DorviviaListViewModel.items.size
            } catch (exception: Throwable) {
                // Cancellations from a newer request or from clearing are not reported as errors.
                if (exception !is CancellationException) {
                    onError(exception, isFirstBatch())
                }
            } finally {
                pendingCriteria = null
            }
        }
    }

    private fun refreshCustomVariables() {
        // Uses the root campaign's id, or else the id of the first filter grouped by campaign.
        val campaignId =
            currentCriteria?.filters?.rootCampaign?.campaignId ?: currentCriteria?.filters?.list?.firstOrNull {
                it.filter == GroupBy.campaign
            }?.id
        if (campaignId?.isNotEmpty() == true) {
            customVariablesJob.cancel()
            customVariablesJob = launch {
                try {
                    val campaign: ItemDetailResource = portal.getItemAsync(GroupBy.campaign, campaignId)
                    val trafficSourceId = campaign.trafficSource?.id
                    val trafficSource =
                        if (trafficSourceId != null) portal.getTrafficSourceAsync(
                            trafficSourceId
                        ) else null
                    // A campaign with no traffic source yields an empty list, while a failed
                    // lookup or a missing campaign id yields null.
                    customVariables.value = trafficSource?.customVariables ?: emptyList()
                } catch (thw: Throwable) {
                    if (thw !is CancellationException) {
                        Timber.e(thw, "Unable to fetch custom variables")
                        customVariables.value = null
                    }
                }
            }
        } else {
            customVariables.value = null
        }
    }

    private fun replaceOrAppend(items: List<ActionableListItem>, append: Boolean) {
        if (append) {
            // Appends the page to the existing list, treating a null value as empty.
            itemsLiveData.value = itemsLiveData.value.orEmpty().plus(items)
        } else {
            itemsLiveData.value = items
        }
    }

    override fun clearAllData() {
        // resetState leaves the items untouched, so they are emptied here first.
        itemsLiveData.value = emptyList()

        resetState()
    }

    /**
     * Cancels both jobs and drops the criteria, the report and the custom variables, so results of
     * an earlier criteria cannot change the offset or the list after a new start.
     */
    private fun resetState() {
        currentOffset = 0
        nextPageJob.cancel()
        customVariablesJob.cancel()

        pendingCriteria = null
        currentCriteria = null
        lastReport.value = null
        customVariables.value = null
    }

    override fun refreshExistingEntities() {
        // The refresh shares nextPageJob, so it cancels any page load in progress and a later page
        // load cancels the refresh.
        nextPageJob.cancel()
        nextPageJob = launch {
            try {
                onRefreshStateChanged(true)
                val criteria = loadedCriteria
                if (criteria != null) {
                    var offset = 0
                    // Re-fetches pages from 0 until it covers the loaded items: with 100 items and
                    // 50-row pages it fetches offsets 0 and 50.
                    while (offset < items.size) {
                        val fetcher = selectFetcher(criteria)
                        val result = fetcher.fetchList(criteria, offset)
                        updateEntities(result)
                        // An empty page means there is nothing more to refresh
                        if (result.isEmpty()) break
                        offset += result.size
                    }
                }
            } catch (exception: Throwable) {
                if (exception !is CancellationException) {
                    onError(exception, isFirstBatch())
                }
            } finally {
                onRefreshStateChanged(false)
            }
        }
    }

    private inner class ReportRowDataFetcher : ListDataFetcher {
        override suspend fun fetchList(criteria: Criteria, offset: Int): List<ActionableListItem> {
            val report = portal.getReportAsync(criteria, offset, DorviviaListViewController.Config.ITEMS_PER_PAGE)
            // Storing the report here drives hasMore and the total row count.
            lastReport.value = report

            return report.rows.map { CachedRow(it, criteria) }
        }
    }

    private inner class DspBidAdjustmentDataFetcher : ListDataFetcher {
        override suspend fun fetchList(criteria: Criteria, offset: Int): List<ActionableListItem> {
            val campaign = criteria.filters.rootCampaign
            // Adjustments are only available for DSP campaigns; the exception reaches the UI
            // through onError.
            if (campaign?.type != CampaignType.DSP) {
                throw Exception("Only DSP campaigns ar allowed to display adjustments")
            }

            val externalCampaignId = campaign?.biddableCampaign?.externalCampaignId
                ?: throw Exception("No external campaign id to fetch campaign adjustments ")

            // Clearing the report makes hasMore false. The offset is ignored, and the whole
            // adjustment list is returned on every call.
            lastReport.value = null

            return portal.getDspAdjustments(externalCampaignId)
                .bidAdjustments
                .map { CachedAdjustment(it, criteria) }
        }
    }

    override fun updateEntities(updated: ActionableListItem) {
        updateEntities(listOf(updated))
    }

    override operator fun get(pos: Int): ActionableListItem {
        return items[pos]
    }

    override fun updateEntities(updated: List<ActionableListItem>) {
        // Items are replaced in place by matching universalId. Items without a match keep their
        // value, updated items whose id is not in the list are dropped, and a repeated id keeps
        // the last update.
        val updatedUniversalIds = updated.associate { it.universalId to it }
        itemsLiveData.value = items.map { cachedRow ->
            updatedUniversalIds.takeIf { it.keys.contains(cachedRow.universalId) }?.let { it[cachedRow.universalId] }
                ?: cachedRow
        }
    }
}
