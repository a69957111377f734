/*
 * Grid entry that holds an opened menu's sub-items as one row.
 */
package com.dorvivia.overview.sharedUi.groupingSelector

data class NestedGroupingRecyclerItem(val nestedItems: List<GroupByColumnData>) : GroupingRecyclerItem
