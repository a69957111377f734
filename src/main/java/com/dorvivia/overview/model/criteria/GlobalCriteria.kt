/*
 * Groups the time range, the sort column and the sort direction into one value.
 */
package com.dorvivia.overview.model.criteria

import com.dorvivia.overview.model.reports.OrderByDirection
import com.dorvivia.overview.model.time.TimeRange

data class GlobalCriteria(
        val timeRange: TimeRange,
        val orderBy: Column,
        val orderDirection: OrderByDirection
)
