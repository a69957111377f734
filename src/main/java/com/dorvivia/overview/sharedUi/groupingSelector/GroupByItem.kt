/*
 * Wraps a single GroupBy as a menu category, reading its name resource and icon from the GroupBy
 * extension properties instead of storing them.
 */
package com.dorvivia.overview.sharedUi.groupingSelector

import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.criteria.MenuMetaCategory
import com.dorvivia.overview.sharedUi.modelExtensions.icon
import com.dorvivia.overview.sharedUi.modelExtensions.nameResId

data class GroupByItem(

    val groupBy: GroupBy

) : MenuMetaCategory{

    override val nameResId: Int
        get() = groupBy.nameResId

    val icon
        get() = groupBy.icon
}
