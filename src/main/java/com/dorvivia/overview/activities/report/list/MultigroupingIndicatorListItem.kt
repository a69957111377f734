/*
 * A list row showing the current groupings, identified by their combined names.
 */
package com.dorvivia.overview.activities.report.list

import com.dorvivia.overview.model.criteria.GroupBy

data class MultigroupingIndicatorListItem(
        val groupings: List<GroupBy>
) : ListItem() {
    /**
     * Joins each grouping's string form with plus signs; groupings A and B give "A+B".
     */
    override val universalId: String = groupings.joinToString("+")
    override val viewType: ViewType = ViewType.MULTIGROUPING_INDICATOR
}
