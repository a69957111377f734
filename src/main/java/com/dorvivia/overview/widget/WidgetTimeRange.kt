/*
 * Maps the two widget periods to date ranges, TODAY to today and THIS_WEEK to the last seven days
 * rather than a calendar week, and pairs each with its previous range for comparison.
 */
package com.dorvivia.overview.widget

import com.dorvivia.overview.model.time.OffsetDateRange
import com.dorvivia.overview.model.time.StandardTimeRange
import com.dorvivia.overview.model.time.TimeRangeType

enum class WidgetTimeRange {
  TODAY, THIS_WEEK;

  private fun toDateRange(): OffsetDateRange =
    when(this) {
      TODAY ->
        StandardTimeRange(TimeRangeType.Today).toDateRange()
      THIS_WEEK ->
        StandardTimeRange(TimeRangeType.Last7Days).toDateRange()
    }

  fun toDoubleDateRange(): DoubleTimeRange {
    val dateRange = toDateRange()
    return DoubleTimeRange(dateRange, dateRange.previous())
  }
}
