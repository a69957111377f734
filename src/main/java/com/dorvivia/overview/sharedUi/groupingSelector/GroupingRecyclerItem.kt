/*
 * Common type for the entries in the grouping grid's item list.
 */
package com.dorvivia.overview.sharedUi.groupingSelector

interface GroupingRecyclerItem
