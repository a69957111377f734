/*
 * Manages a list of report filters shown in a RecyclerView and reports each change through
 * onChange. init(criteria) loads the existing filters. The add button opens a grouping dialog,
 * fetches report rows for the chosen grouping, and opens an entity dialog whose pick is appended
 * as a new filter. The adapter's items are the only store of current filters, and getFilters
 * rebuilds ReportFilters from them on every call. init must run before the add button is clicked,
 * because addFilter reads criteria.
 */
package com.dorvivia.overview.customizable.customization

import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Toast
import com.beltenex.common.coroutines.JobHolder
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.core.Groupings
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.customizable.R
import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.reports.Report
import com.dorvivia.overview.model.reports.ReportFilter
import com.dorvivia.overview.model.reports.ReportFilters
import com.dorvivia.overview.sharedUi.campaignListDialog.EntityItem
import com.dorvivia.overview.sharedUi.campaignListDialog.SelectEntityDialog
import com.dorvivia.overview.sharedUi.groupingSelector.SelectGroupingDialog
import com.dorvivia.overview.sharedUi.reusable.ScaleInAnimatorIgnoringOnChange
import com.dorvivia.overview.sharedUi.reusable.showWithFullWidth
import timber.log.Timber

class FiltersPresenter(
    val recycler: RecyclerView,
    addFilterButton: AppCompatButton,
    jobHolder: JobHolder,
    val onChange: (ReportFilters) -> Unit = {}
) : JobHolder by jobHolder, ApplicationInjected {

    // The adapter invokes this callback, which logs an event and passes onChange the filters
    // recomputed from the adapter's current items.
    private val filterAdapter: FiltersAdapter = FiltersAdapter {
        stats.reportEvent("ua_c_removeFilter")
        onChange(getFilters())
    }

    // Set only by init; reading it earlier, as a click on the add button would, throws
    // UninitializedPropertyAccessException.
    private lateinit var criteria: Criteria

    init {
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = filterAdapter
        recycler.itemAnimator = ScaleInAnimatorIgnoringOnChange()

        addFilterButton.setOnClickListener {
            stats.reportEvent("ua_c_addFilter")
            addFilter()
        }
    }

    fun init(criteria: Criteria) {
        this.criteria = criteria


        // Replaces the adapter's items with the criteria's filters without calling onChange.
        val items = criteria.filters.list.map { FilterItem(it) }
        filterAdapter.updateItems(items)
    }

    private val groupings: Groupings by NeedleLocator.LazyCachedValue(this, Groupings::class.java)
    private val portal: DorviviaPortal by NeedleLocator.LazyCachedValue(this, DorviviaPortal::class.java)
    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    private fun fetchReportItems(criteriaWithFilters: Criteria, grouping: GroupBy, onFinish: () -> Unit) {
        launch {
            try {
                // Queries with only the chosen grouping and with the text filter and tags cleared,
                // so the listed rows are candidates for that grouping under the filters already
                // set.
                val criteria = criteriaWithFilters.copy(groupings = listOf(grouping), filter = "", tags = emptyList())
                val children = portal.getReport(criteria, 0, 1000).await()
                selectReportItem(children,grouping)
            } catch (e: Exception) {
                Timber.e(e)
                Toast.makeText(recycler.context, R.string.error_generic, Toast.LENGTH_SHORT).show()
            } finally {
                // Runs on both success and failure, so the waiting dialog is dismissed either way;
                // on success the entity dialog has already been opened by then.
                onFinish()
            }
        }
    }

    private fun selectReportItem(report: Report, grouping: GroupBy) {
        SelectEntityDialog(recycler.context, report.rows.map {
            // A null id or name is shown and stored as "?".
            EntityItem(it.universalId ?: "?", it.universalName ?: "?")
        }) { campaign ->

            filterAdapter.updateItems(filterAdapter.items +
                FilterItem( ReportFilter(grouping,campaign.id,campaign.name))
            )

            onChange(getFilters())
        }.showWithFullWidth()
    }

    private fun addFilter() {
        // The current adapter filters are folded in so that the offered groupings reflect the
        // filters already chosen.
        val newCriteria = criteria.copy(filters = getFilters())
        val availableGroupings = groupings.getAvailableGroupingMenuItems(newCriteria)
        SelectGroupingDialog(recycler.context, availableGroupings, groupings.customVariables) { grouping, dialog ->
            dialog.loaderVisible = true
            fetchReportItems(newCriteria, grouping) { dialog.dismiss() }
        }.showWithFullWidth()
    }


    fun getFilters(): ReportFilters {
        // A campaign filter, if present, is also passed on as the selected row
        val selectedCampaignFilter = filterAdapter.items.find { it.filter.filter == GroupBy.campaign }
        val newRow = selectedCampaignFilter?.let {
            ReportRow(campaignName = it.filter.rowName, campaignId = it.filter.id)
        }
        return ReportFilters(filterAdapter.items.map { it.filter }, newRow)
    }
}
