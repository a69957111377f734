/*
 * Turns a tapped report row into a deeper criteria. drillDown checks the depth cap, builds the new
 * criteria, writes it into the shared report context and then removes the search params. The new
 * criteria starts from the row's own criteria and sets the row as root campaign when none is set.
 * It appends a filter for each current grouping that yields an id for the row, then replaces the
 * groupings with the single next default category from groupings.
 */
package com.dorvivia.overview.activities.report

import android.content.Context

import com.beltenex.needle.ApplicationInjected
import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.core.Groupings
import com.dorvivia.overview.core.reportContext.HasReportContext
import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.reports.ReportFilter
import com.dorvivia.overview.model.reports.ReportFilters
import com.dorvivia.overview.sharedUi.modelExtensions.getName

interface DrilldownRouter : HasReportContext, ApplicationInjected {
    val groupings: Groupings

    /**
     * Counts the filters in the context's current criteria, and is zero when the live data holds
     * no value.
     */
    val currentDepth: Int
        get() = reportContext.criteriaLiveData.value?.filters?.list?.size ?: 0

    @Throws(TooManyFiltersException::class)
    fun drillDown(row: CachedRow) {
        // Checks the context's filter count, not the row's own; at 6 filters the drill proceeds,
        // and at 7 it throws.
        if (currentDepth >= MAX_FILTER_COUNT) throw TooManyFiltersException()
        prepareDrilldownCriteria(row)?.let { drilldownCriteria ->
            with(reportContext) {
                // The new criteria is set before the search params are removed.
                criteriaLiveData.value = drilldownCriteria
                removeSearchParams()
            }
        }
    }

    private fun GroupBy.getFilterNameFromRow(row: ReportRow?): String {
        // Falls back when the row or its name is null, or when the name equals "unknown" ignoring
        // case; a grouping whose name is "Device" yields "Unknown device".
        return row?.let { getNameForRow(row) }?.takeUnless { it.toLowerCase() == "unknown" }
            ?: "Unknown ${getName(ApplicationInjected.globalLocator.get(Context::class.java)).toLowerCase()}"
    }

    private fun prepareDrilldownCriteria(cachedRow: CachedRow): Criteria {
        val row = cachedRow.row
        val cellCriteria = cachedRow.criteria

        val initFilters: ReportFilters = cellCriteria.filters.let {
            // A root campaign is set only once: when the filters have none and the row has a
            // campaign id, the row itself becomes the root.
            if (it.rootCampaign == null && cachedRow.row.campaignId != null) {
                cellCriteria.filters.copy(rootCampaign = cachedRow.row)
            } else {
                cellCriteria.filters
            }
        }

        // Groupings whose getIdForRow returns null add no filter, so two groupings with one id
        // between them add one filter.
        val finalFilters = cellCriteria.groupings.mapNotNull { currentGrouping ->
            currentGrouping.getIdForRow(row)?.let { id ->
                ReportFilter(
                    currentGrouping,
                    id,
                    currentGrouping.getFilterNameFromRow(row)
                )
            }
        }

        // Extends the filters of the row's own criteria, not those held in the context.
        val drilledCriteria = cellCriteria.copy(
            filters = initFilters.plus(finalFilters)
        )

        // Only the criteria of the copied row is returned; the next grouping is chosen from the
        // row and the drilled criteria, so it sees the filters just added.
        return cachedRow.copy(criteria = drilledCriteria)
            .let { updatedCachedRow ->
                // set next groupBy
                updatedCachedRow.criteria.copy(
                    groupings = listOf(
                        groupings.nextDefaultCategory(
                            updatedCachedRow.row,
                            updatedCachedRow.criteria
                        )
                    )
                )
            }
    }

    companion object {
        /**
         * The depth limit that drillDown compares currentDepth against.
         */
        const val MAX_FILTER_COUNT = 7
    }
}
