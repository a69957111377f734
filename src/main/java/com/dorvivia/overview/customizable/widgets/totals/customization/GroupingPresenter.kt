/*
 * Keeps the current criteria and grouping. Each criteria change resets the grouping to the default
 * category from the injected Groupings and reports it through onGroupingChange.
 */
package com.dorvivia.overview.customizable.widgets.totals.customization

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.Groupings
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy

import kotlin.properties.Delegates

internal class GroupingPresenter(
        val onGroupingChange: (GroupBy) -> Unit
) : ApplicationInjected {

    private val groupings by NeedleLocator.LazyCachedValue(this, Groupings::class.java)
    /**
     * Both values throw if read before updateOnCriteriaChange first sets them.
     */
    var grouping by Delegates.notNull<GroupBy>()
    var criteria by Delegates.notNull<Criteria>()

    fun updateOnCriteriaChange(criteria: Criteria) {
        this.criteria = criteria
        grouping = groupings.getDefaultCategory(criteria)
        onGroupingChange(grouping)
    }
}
