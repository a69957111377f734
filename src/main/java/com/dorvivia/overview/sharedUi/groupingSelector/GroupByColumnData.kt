/*
 * Models one row of the grouping selector as a menu category plus top-level, in-group and selected
 * flags; getDisplayName turns that category into a plural label.
 */
package com.dorvivia.overview.sharedUi.groupingSelector

import android.content.Context
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.criteria.MenuMetaCategory
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.sharedUi.modelExtensions.getPluralName

data class GroupByColumnData(

    val metaCategory: MenuMetaCategory,

    val topLevel: Boolean,

    val inGroup: Boolean,

    val selected: Boolean

) : GroupingRecyclerItem{

    /**
     * A GroupByMenu finds its GroupBy through the stored ordinal, while a GroupByItem uses its
     * own; any other category gives an empty name.
     */
    fun getDisplayName(context: Context, variables: List<CustomVariableResource>) = when (metaCategory) {
        is GroupByMenu -> GroupBy.values()[metaCategory.groupByOrdinal].getPluralName(context, variables)
        is GroupByItem -> metaCategory.groupBy.getPluralName(context, variables)
        else -> ""
    }
}
