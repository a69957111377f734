/*
 * Base for list rows tied to report criteria that carry pending-action flags and an optional bid.
 * Subclasses return a changed copy through withNewActionState instead of mutating themselves.
 */
package com.dorvivia.overview.activities.report.list

import com.dorvivia.overview.activities.report.DrilldownRouter
import com.dorvivia.overview.model.criteria.Criteria
import java.math.BigDecimal

sealed class ActionableListItem : ListItem() {

    abstract val criteria: Criteria
    abstract val actionState: ActionState
    abstract val bidValue: BigDecimal?

    abstract fun withNewActionState(actionState: ActionState): ActionableListItem

    /**
     * True only while the criteria hold fewer filters than DrilldownRouter.MAX_FILTER_COUNT; with
     * a limit of 3, two filters allow drilling down and three do not.
     */
    val canDrillDown: Boolean
        get() = criteria.filters.list.size < DrilldownRouter.MAX_FILTER_COUNT

}
