/*
 * Holds the report criteria in LiveData owned by an Android ViewModel and implements each
 * ReportContext edit as a copy-and-replace of the current criteria. Every assignment to criteria
 * sets the LiveData value, so observers get one notification per assignment. Groupings and
 * Settings come from the injector and decide how groupings change after a drill-down filter is
 * removed.
 */
package com.dorvivia.overview.core.reportContext

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.Groupings
import com.dorvivia.overview.core.Settings
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.reports.OrderByDirection
import com.dorvivia.overview.model.reports.ReportFilter
import com.dorvivia.overview.model.reports.ReportFilters
import com.dorvivia.overview.model.reports.Visibility
import com.dorvivia.overview.model.time.TimeRange

class ReportContextViewModel(app: Application) : AndroidViewModel(app), ReportContext, ApplicationInjected {
    private val groupings: Groupings by NeedleLocator.LazyCachedValue(this, Groupings::class.java)
    private val settings: Settings by NeedleLocator.LazyCachedValue(this, Settings::class.java)
    override val criteriaLiveData: MutableLiveData<Criteria> = MutableLiveData()
    /**
     * No backing field: reads and writes go straight to the LiveData value, and setting it must
     * happen on the main thread.
     */
    override var criteria: Criteria?
        set(value) {
            criteriaLiveData.value = value
        }
        get() = criteriaLiveData.value

    private fun validateRange(range: TimeRange) {
        if (!range.isValid())
            throw IllegalAccessException("Invalid TimeRange")
    }

    /**
     * Example: with groupings [campaign] and campaign not among the available groupings, the
     * result's groupings become the single default category.
     */
    private fun verifyGroupingAndReplaceIfIllegal(criteria: Criteria): Criteria {
        // Falls back to the default category when any current grouping is not available
        return if (groupings.getAvailableGroupings(criteria).let { available -> criteria.groupings.firstOrNull { it !in available } } == null)
            criteria
        else
            criteria.copy(groupings = listOf(groupings.getDefaultCategory(criteria)))
    }

    /**
     * Assigning the same value still calls setValue, so observers are notified even when nothing
     * changed.
     */
    override fun postItself() {
        criteria = criteria
    }

    /**
     * Example: with filters [campaign#5, adgroup#7], removing adgroup#7 keeps campaign#5 and the
     * second field. Removing campaign#5 leaves no campaign entry, so the second field is cleared.
     */
    override fun removeFilter(filter: ReportFilter) {
        val filters = (criteria?.filters?.copy(list = (criteria?.filters?.list?.filter {
            it.filter != filter.filter || it.id != filter.id
        } ?: listOf())) ?: ReportFilters()).let {
            // Without a campaign filter the second field is cleared
            if (it.list.firstOrNull { it.filter == GroupBy.campaign } == null)
                it.copy(it.list, null)
            else
                it
        }
        val shiftedCriteria = criteria?.copy(filters = filters)
        // With the setting on, the report regroups by the field of the filter just removed.
        // Otherwise the existing groupings are kept unless they are unavailable.
        criteria = if (settings.changeGroupingAfterRemovingFilter)
            shiftedCriteria?.copy(groupings = listOf(filter.filter))
        else
            shiftedCriteria?.let { verifyGroupingAndReplaceIfIllegal(it) }
    }

    /**
     * Writes only when there is something to clear, so observers do not get an extra emission.
     */
    override fun removeSearchParams() {
        if (criteria?.hasSearchParams == true) criteria = criteria?.copy(
                filter = "",
                tags = listOf())
    }

    /**
     * Can emit twice: once from clearing the search params and once from replacing the filters.
     */
    override fun resetDrillDownToTopLevel() {
        removeSearchParams()
        if (criteria?.filters == null) return
        criteria = criteria?.copy(filters = ReportFilters())
    }

    /**
     * Validation runs before the copy, so an invalid range throws without changing criteria.
     */
    override fun setTimeRange(timeRange: TimeRange) {
        validateRange(timeRange)
        criteria = criteria?.copy(timeRange = timeRange)
    }

    override fun updateGroupings(groupings: List<GroupBy>) {
        criteria = criteria?.copy(groupings = groupings)
    }

    override fun updateOrderBy(orderBy: Column) {
        criteria = criteria?.copy(orderBy = orderBy)
    }

    override fun updateOrderByDirection(direction: OrderByDirection) {
        criteria = criteria?.copy(orderDirection = direction)
    }

    override fun updateSearchParams(tags: List<String>, filter: String) {
        criteria = criteria?.copy(filter = filter, tags = tags)
    }

    override fun updateVisibility(visibility: Visibility) {
        criteria = criteria?.copy(visibility = visibility)
    }
}
