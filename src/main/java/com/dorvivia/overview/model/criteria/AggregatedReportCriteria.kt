/*
 * Bundles a time range, its resolution and optional report filters, which default to null when
 * omitted.
 */
package com.dorvivia.overview.model.criteria

import com.dorvivia.overview.model.reports.ReportFilters
import com.dorvivia.overview.model.time.Resolution
import com.dorvivia.overview.model.time.TimeRange

data class AggregatedReportCriteria(
        val range: TimeRange,
        val resolution: Resolution,
        val filters: ReportFilters? = null
)
