/*
 * A list row showing one report filter, together with whether the row may be removed.
 */
package com.dorvivia.overview.activities.report.list

import com.dorvivia.overview.model.reports.ReportFilter

data class FilterListItem(
        val filter: ReportFilter,
        val deletable: Boolean
) : ListItem() {
    /**
     * Concatenates the filter id and the filter's name with no separator between them.
     */
    override val universalId: String = filter.id + filter.filter.name
    override val viewType: ViewType = ViewType.FILTER
}
