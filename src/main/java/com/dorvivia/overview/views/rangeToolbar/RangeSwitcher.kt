/*
 * Steps the stored range one period back or forward. If the result is not already standard, it is
 * swapped for the first standard type whose dates match, so stepping can land on a named preset.
 * criteriaTimeRange must be set before either move call.
 */
package com.dorvivia.overview.views.rangeToolbar

import com.dorvivia.overview.model.time.StandardTimeRange
import com.dorvivia.overview.model.time.TimeRange
import com.dorvivia.overview.model.time.TimeRangeType

class RangeSwitcher {

    lateinit var criteriaTimeRange: TimeRange

    fun moveRangeBackward() = criteriaTimeRange.prevRange().normalizeTimeRange()

    fun moveRangeForward() = criteriaTimeRange.nextRange().normalizeTimeRange()

    // Replaces a custom range with the standard range covering the same dates, if there is one
    private fun TimeRange.normalizeTimeRange() = when (this) {
        is StandardTimeRange -> this
        else -> TimeRangeType.values()
                .filterNot { it == TimeRangeType.CustomDateRange }
                .map { StandardTimeRange(it) }
                .filter { it.toDateRange() == this.toDateRange() }
                .firstOrNull() ?: this
    }
}
