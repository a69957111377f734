/*
 * A named, saved report criteria with its source URL, plus a helper that swaps in a new filter
 * list.
 */
package com.dorvivia.overview.model.profile

import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.reports.ReportFilter

data class Bookmark(
    val name: String,
    val criteria: Criteria,
    val edited: Boolean = false,
    val originalUrl: String
) {
    /**
     * Returns a new Bookmark in which only the filter list inside criteria changes; name, edited
     * and originalUrl stay unchanged.
     */
    fun updateFiltersInCriteria(filters: List<ReportFilter>): Bookmark {
        return this.copy(
            criteria = criteria.copy(
                filters = criteria.filters.copy(list = filters)
            )
        )
    }
}
