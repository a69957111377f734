/*
 * Connects range-toolbar events to the report context and sends criteria changes back to the
 * toolbar display. rangeBarDisplay, errorDisplay, sessionManager and reportContext are not
 * declared here; they come through the delegated contract or injection. User choices such as range
 * type, picked dates, next/previous period, sort column, sort direction and visibility go into
 * reportContext. Time ranges are validated before they are stored. updateRange shows the new
 * criteria and also records the range in the RangeSwitcher. It must run before either period-step
 * method, because that property is lateinit.
 */
package com.dorvivia.overview.views.rangeToolbar

import android.support.v4.app.FragmentActivity
import com.beltenex.common.framework.ErrorDisplay
import com.beltenex.needle.ApplicationInjected
import com.dorvivia.overview.R
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.core.reportContext.ReportContext
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.SortColumns
import com.dorvivia.overview.model.reports.OrderByDirection
import com.dorvivia.overview.model.reports.Visibility
import com.dorvivia.overview.model.time.CustomDateRange
import com.dorvivia.overview.model.time.OffsetDateRange
import com.dorvivia.overview.model.time.StandardTimeRange
import com.dorvivia.overview.model.time.TimeRange
import com.dorvivia.overview.model.time.TimeRangeType

class RangeController(contract: RangeBarContract) : RangeBarContract by contract, ApplicationInjected {

    /**
     * Holds the last range passed to updateRange. The next/previous steps are computed from that
     * range, not from reportContext.
     */
    private var rangeSwitcher = RangeSwitcher()

    var rangeBarState: RangeBar.State
        get() = rangeBarDisplay.rangeBarState
        set(value) {
            rangeBarDisplay.rangeBarState = value
        }

    /**
     * Only custom ranges are checked. A custom range whose dates fail isValid shows an error and
     * returns false, so the caller skips setTimeRange. Standard ranges always pass.
     */
    private fun validateTimeRange(timeRange: TimeRange) = if (timeRange is CustomDateRange && !timeRange.toDateRange().isValid()) {
        errorDisplay.showErrorMessage(R.string.range_error_sequence_custom_range)
        false
    } else {
        true
    }

    fun changeToNextPeriod() {
        onTimeRangeChanged(rangeSwitcher.moveRangeForward())
    }

    fun changeToPreviousPeriod() {
        onTimeRangeChanged(rangeSwitcher.moveRangeBackward())
    }

    /**
     * The sort columns offered depend on the current client. With no client, the display falls
     * back to trackerItems.
     */
    fun init() {
        (sessionManager.currentClient
                ?.let { SortColumns.valuesForClient(it) }
                ?: SortColumns.trackerItems)
                        .let { rangeBarDisplay.init(it) }
    }

    fun onOrderByChange(orderBy: Column) {
        reportContext.updateOrderBy(orderBy)
    }

    fun onOrderByDirectionChange(direction: OrderByDirection) {
        reportContext.updateOrderByDirection(direction)
    }

    fun onTimeRangeChanged(timeRangeType: TimeRangeType, range: OffsetDateRange? = null) {
        // For the custom type, the explicit range wins. Without one, the current criteria's range
        // is reused, which may itself be a standard range. With no criteria, Last7Days is used.
        val preSelectedRange: TimeRange =
                if (timeRangeType == TimeRangeType.CustomDateRange) {
                    (range?.let { CustomDateRange(it.toLocalDateRange()) }
                            ?: reportContext.criteriaLiveData.value?.timeRange)
                            ?: StandardTimeRange(TimeRangeType.Last7Days)
                } else {
                    StandardTimeRange(timeRangeType)
                }
        if (validateTimeRange(preSelectedRange)) {
            reportContext.setTimeRange(preSelectedRange)
        }
    }

    fun onTimeRangeTypeChanged(timeRangeType: TimeRangeType) {
        // Only the custom type opens the picker, seeded with the current criteria's dates. If
        // there are no criteria, nothing is shown. Other types do nothing here.
        if (timeRangeType == TimeRangeType.CustomDateRange) {
            reportContext.criteria?.timeRange?.toDateRange()?.let {
                rangeBarDisplay.showDateRangeDialog(it, callback)
            }
        }
    }

    fun onTimeRangeChanged(timeRange: TimeRange) {
        if (validateTimeRange(timeRange)) {
            reportContext.setTimeRange(timeRange)
        }
    }

    fun onVisibilityChange(visibility: Visibility) {
        reportContext.updateVisibility(visibility)
    }

    fun updateRange(criteria: Criteria) {
        rangeBarDisplay.showRange(criteria.timeRange.toDateRange())
        rangeBarDisplay.showSelection(criteria)
        rangeBarDisplay.updateDetails(criteria)
        // Recording the range here is what lets the next/previous steps start from the range now
        // shown.
        rangeSwitcher.criteriaTimeRange = criteria.timeRange
    }

    /**
     * Picked dates go through the TimeRange overload, so a reversed custom range is rejected
     * there.
     */
    private val callback = object : DateRangePickerDialog.Callback {
        override fun onDateTimeSet(range: OffsetDateRange) =
                onTimeRangeChanged(CustomDateRange(range.toLocalDateRange()))
    }

}
