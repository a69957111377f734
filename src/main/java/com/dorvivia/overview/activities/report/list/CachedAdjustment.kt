/*
 * Wraps a DspBidAdjustment and its criteria as an actionable list row that uses the DSP adjustment
 * view type and reports the adjustment's value as its bid.
 */
package com.dorvivia.overview.activities.report.list

import com.dorvivia.overview.model.campaigns.DspBidAdjustment
import com.dorvivia.overview.model.criteria.Criteria
import java.math.BigDecimal

data class CachedAdjustment(
        val adjustment: DspBidAdjustment,
        override val criteria: Criteria, override val actionState: ActionState = ActionState()
) : ActionableListItem() {
    override val viewType: ViewType = ViewType.DSP_ADJUSTMENT_VIEW

    /**
     * The data-class copy keeps the adjustment and criteria and changes only the flags, so diffing
     * sees the same id with changed content.
     */
    override fun withNewActionState(actionState: ActionState): ActionableListItem {
        return copy(actionState = actionState)
    }

    /**
     * Falls back to an empty string when the adjustment has no id.
     */
    override val universalId: String
        get() = adjustment.id.orEmpty()

    override val bidValue: BigDecimal
        get()  = adjustment.value

}
