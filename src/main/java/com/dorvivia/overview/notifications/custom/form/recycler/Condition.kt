/*
 * List item wrapping one rule, plus a flag for the last position.
 */
package com.dorvivia.overview.notifications.custom.form.recycler

import com.dorvivia.overview.notifications.model.Rule

data class Condition(val rule: Rule,
                     val lastItem: Boolean
): ConditionRecyclerItem()
