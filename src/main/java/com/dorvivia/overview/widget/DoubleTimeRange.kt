/*
 * Pairs a current date range with the matching previous one.
 */
package com.dorvivia.overview.widget

import com.dorvivia.overview.model.time.OffsetDateRange

data class DoubleTimeRange(
        val current: OffsetDateRange,
        val previous: OffsetDateRange
)
