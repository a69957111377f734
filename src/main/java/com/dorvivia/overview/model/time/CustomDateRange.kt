/*
 * Wraps a concrete date-time range as a TimeRange. Its chart resolution is chosen from how long
 * the range is, and its offsets and report text come from converting it to an OffsetDateRange.
 */
package com.dorvivia.overview.model.time

import org.threeten.bp.Duration
import kotlin.Pair

data class CustomDateRange(
    val range: LocalDateRange
) : TimeRange {
    companion object {
        private const val MAX_DATA_POINTS = 50
    }

    override val rangeType = TimeRangeType.CustomDateRange
    override val resolution = resolutionForRange(range)

    /**
     * Duration.toHours and toDays truncate, so 40 hours gives HOUR, 10 days (240 hours) gives DAY,
     * and 60 days gives MONTH.
     */
    private fun resolutionForRange(range: LocalDateRange): Resolution =
        Duration.between(range.from, range.to).let { timePeriod ->
            when {
                timePeriod.toHours() <= MAX_DATA_POINTS -> Resolution.HOUR
                timePeriod.toDays() <= MAX_DATA_POINTS -> Resolution.DAY
                else -> Resolution.MONTH
            }
        }

    override fun toReportPair(): Pair<String, String> =
        toDateRange().toReportDescription()
}
