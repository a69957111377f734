/*
 * Holds the complete report query settings as an immutable value. The time range and ordering move
 * together as a GlobalCriteria in both directions. Getters derive the aggregated criteria, search
 * state and grouping state anew on each access.
 */
package com.dorvivia.overview.model.criteria

import com.dorvivia.overview.model.reports.OrderByDirection
import com.dorvivia.overview.model.reports.ReportFilters
import com.dorvivia.overview.model.reports.Visibility
import com.dorvivia.overview.model.time.TimeRange

data class Criteria(
        val timeRange: TimeRange,

        val orderBy: Column,

        val orderDirection: OrderByDirection,

        val groupings: List<GroupBy>,

        val visibility: Visibility,

        val filter: String = "",

        val filters: ReportFilters = ReportFilters(),

        val tags: List<String> = emptyList(),

        val reportPerspective: ReportPerspective = ReportPerspective.TABLE
) {
    /**
     * Replaces only the time range and ordering, so c.withGlobalCriteria(c.globalCriteria) equals
     * c.
     */
    fun withGlobalCriteria(globalCriteria: GlobalCriteria) = copy(
            timeRange = globalCriteria.timeRange,
            orderBy = globalCriteria.orderBy,
            orderDirection = globalCriteria.orderDirection
    )

    /**
     * Resolution comes from the time range itself.
     */
    val aggregated get()= AggregatedReportCriteria(timeRange,timeRange.resolution, filters)
    val globalCriteria get() = GlobalCriteria(timeRange, orderBy, orderDirection)
    val hasSearchParams  get() = tags.isNotEmpty() || filter.isNotEmpty()


    /**
     * An empty groupings list falls back to campaign.
     */
    val primaryGrouping:GroupBy  get() = groupings.firstOrNull() ?: GroupBy.campaign
    val isMultiGrouping get() = groupings.size > 1
}
