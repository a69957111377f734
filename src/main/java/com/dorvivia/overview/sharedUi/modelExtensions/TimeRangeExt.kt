/*
 * Maps each TimeRangeType to the string resource id of its label. The when has no else branch, so
 * a new TimeRangeType must be added here before the code compiles.
 */
package com.dorvivia.overview.sharedUi.modelExtensions

import com.dorvivia.overview.model.time.TimeRangeType
import com.dorvivia.overview.sharedUi.R

val TimeRangeType.nameResId: Int
    get() = when (this) {
        TimeRangeType.Last6Hours -> R.string.range_last6hours
        TimeRangeType.Last12Hours -> R.string.range_last12hours
        TimeRangeType.Today -> R.string.range_today
        TimeRangeType.Yesterday -> R.string.range_yesterday
        TimeRangeType.Last3Days -> R.string.range_last3days
        TimeRangeType.Last7Days -> R.string.range_last7days
        TimeRangeType.ThisMonth -> R.string.range_thisMonth
        TimeRangeType.Last30Days -> R.string.range_last30days
        TimeRangeType.LastMonth -> R.string.range_lastMonth
        TimeRangeType.ThisYear -> R.string.range_thisYear
        TimeRangeType.LastYear -> R.string.range_lastYear
        // CustomDateRange gets one generic label; the chosen dates are not part of this resource.
        TimeRangeType.CustomDateRange -> R.string.range_custom
    }
