/*
 * Contract for a selectable time window. Every operation goes through toDateRange, which prefers
 * the type's fixed offsets, otherwise converts a CustomDateRange's dates, and throws when neither
 * is present.
 */
package com.dorvivia.overview.model.time

import kotlin.Pair

interface TimeRange {
    val rangeType: TimeRangeType
    val resolution: Resolution

    fun isValid() = toDateRange().isValid()

    /**
     * Stepping always returns a CustomDateRange, because the shifted offsets are turned back into
     * concrete dates.
     */
    fun nextRange(): TimeRange = CustomDateRange(toDateRange().next().toLocalDateRange())
    fun prevRange(): TimeRange = CustomDateRange(toDateRange().previous().toLocalDateRange())

    fun toDateRange(): OffsetDateRange =
        rangeType.fixedRange
            ?: (this as? CustomDateRange)?.range?.let { OffsetDateRange.fromLocalDateRange(it) }
            ?: throw IllegalStateException("Range marked as custom but no date range present")

    fun toReportPair(): Pair<String, String> =
        toDateRange().toReportDescription()
}
