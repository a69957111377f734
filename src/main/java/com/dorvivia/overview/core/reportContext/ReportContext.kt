/*
 * Declares the shared report criteria and the operations that edit it. Observers watch
 * criteriaLiveData. In ReportContextViewModel every edit copies the current criteria and assigns
 * the result back, which emits it to those observers.
 */
package com.dorvivia.overview.core.reportContext

import android.arch.lifecycle.MutableLiveData
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.reports.OrderByDirection
import com.dorvivia.overview.model.reports.ReportFilter
import com.dorvivia.overview.model.reports.Visibility
import com.dorvivia.overview.model.time.TimeRange

interface ReportContext {
    /**
     * Nullable; in ReportContextViewModel every edit leaves it null while it is null.
     */
    var criteria: Criteria?
    val criteriaLiveData: MutableLiveData<Criteria>

    /**
     * Drops search params and drill-down filters
     */
    fun resetDrillDownToTopLevel()

    /**
     * Cleans up filter selection
     */
    fun removeSearchParams()

    /**
     * Drops only the entry whose grouping field and id both match the given filter.
     */
    fun removeFilter(filter: ReportFilter)

    /**
     * Broadcast changes of [criteria]
     */
    fun postItself()

    fun updateSearchParams(tags: List<String>, filter: String)
    /**
     * ReportContextViewModel throws if the range is not valid, leaving criteria unchanged.
     */
    fun setTimeRange(timeRange: TimeRange)
    fun updateGroupings(groupings: List<GroupBy>)
    fun updateOrderBy(orderBy: Column)
    fun updateOrderByDirection(direction: OrderByDirection)
    fun updateVisibility(visibility: Visibility)
}
