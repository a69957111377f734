/*
 * Wraps a ReportRow and the criteria it was fetched with as an actionable list row, deriving its
 * identity from the criteria's groupings.
 */
package com.dorvivia.overview.activities.report.list

import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.criteria.Criteria
import java.math.BigDecimal

data class CachedRow(
        val row: ReportRow,
        override val criteria: Criteria,
        override val actionState: ActionState = ActionState()
) : ActionableListItem() {

    override val viewType: ViewType = ViewType.REPORT_ENTITY

    override fun withNewActionState(actionState: ActionState): ActionableListItem {
        return copy(actionState = actionState)
    }

    /**
     * Joins the id each grouping reads from the row, in grouping order, with colons; groupings
     * yielding 12 and 7 give "12:7".
     */
    override val universalId: String
        get() = criteria.groupings.map { it.getIdForRow(row) }.joinToString(":")

    /**
     * Declared nullable, so callers must handle a row without a bid.
     */
    override val bidValue: BigDecimal?
        get() = row.biddableCampaign.bid
}
