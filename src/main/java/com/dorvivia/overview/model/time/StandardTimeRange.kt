/*
 * A TimeRange for a preset type. Its resolution is the type's default and its window is the type's
 * fixedRange.
 */
package com.dorvivia.overview.model.time

import kotlin.Pair

data class StandardTimeRange(
    override val rangeType: TimeRangeType
) : TimeRange {
    override val resolution = rangeType.defaultResolution

    override fun toReportPair(): Pair<String, String> =
        toDateRange().toReportDescription()
}
