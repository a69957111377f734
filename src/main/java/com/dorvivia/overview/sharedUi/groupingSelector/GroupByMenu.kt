/*
 * Describes a grouping submenu by its icon, name resource, GroupBy ordinal, identifier string and
 * child items.
 */
package com.dorvivia.overview.sharedUi.groupingSelector

import com.joanzapata.iconify.Icon
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.criteria.MenuMetaCategory
import com.dorvivia.overview.sharedUi.modelExtensions.icon
import com.dorvivia.overview.sharedUi.modelExtensions.nameResId

data class GroupByMenu(

    val icon: Icon,

    override val nameResId: Int,

    val groupByOrdinal: Int = 0,

    val stringRepresentation: String = "",

    val subCategories: ArrayList<GroupByItem> = ArrayList()) : MenuMetaCategory {

    companion object {
        /**
         * Copies the icon, name and ordinal from the GroupBy; a null submenuIdentifier becomes an
         * empty string, and subCategories starts empty.
         */
        fun fromGroupBy(groupBy: GroupBy): GroupByMenu =
            GroupByMenu(groupBy.icon, groupBy.nameResId, groupBy.ordinal, groupBy.submenuIdentifier ?: "")
    }
}
