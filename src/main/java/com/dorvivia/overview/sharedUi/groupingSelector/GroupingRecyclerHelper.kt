/*
 * Drives a grid RecyclerView where the user picks GroupBy values from categories, some of which
 * are menus that open a nested row of sub-items. Clicks arrive from GroupByRecyclerAdapter through
 * the AdapterCallback methods: menu clicks toggle activeCategory, and item clicks replace or
 * toggle activeGroupings. Every state change ends in refreshDataInAdapters, which rebuilds the
 * whole list for the adapter. Call init once to attach the recycler's layout, then setGroupBy to
 * supply the data.
 */
package com.dorvivia.overview.sharedUi.groupingSelector

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.criteria.MenuMetaCategory
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.sharedUi.groupingSelector.adapter.GroupByRecyclerAdapter
import com.dorvivia.overview.sharedUi.reusable.ScaleInAnimatorIgnoringOnChange

import kotlin.math.min

class GroupingRecyclerHelper(
        private val recycler: RecyclerView,
        private val spanCount: Int = DEFAULT_SPAN_COUNT,
        val selectedGroupingsLimit: Int = DEFAULT_MAX_SELECTED_GROUPING_COUNT
) : GroupByRecyclerAdapter.AdapterCallback {

    private var activeCategory: GroupByMenu? = null
    var multiSelectEnabled = false

    private var activeGroupings: List<GroupBy> = emptyList()
    private var currentCategories: List<MenuMetaCategory> = emptyList()
    private var variables: List<CustomVariableResource> = emptyList()

    /**
     * Declared after the state fields because its initializer reads currentCategories,
     * activeGroupings and activeCategory; categories are still empty then, so the adapter starts
     * empty until setGroupBy refreshes it.
     */
    private val adapter = GroupByRecyclerAdapter(produceTopLevelCategories(), this).apply {
        setChildrenMatchParent(true)
    }

    var onGroupingClicked: (List<GroupBy>) -> Unit = {}
    var onGroupExpand: (GroupBy) -> Unit = {}
    /**
     * Called with true and the unchanged count when an add is refused at the limit, and with false
     * after each accepted change.
     */
    var selectionLimitExceeded: (isExceeded: Boolean, currentSelection: Int) -> Unit = { _, _ -> }

    // Position right after the end of the grid row that contains startForm, capped at the item count
    private fun getNestedIndex(startForm: Int, allItemsCount: Int): Int =
            (startForm + 1..allItemsCount).indexOfFirst { it % spanCount == 0 }.run { if (this == -1) allItemsCount else min(allItemsCount, startForm + this + 1) }

    private fun onCategoryClick(groupByMenu: GroupByMenu) {
        // Clicking the menu that is already open closes it; clicking another menu switches to it.
        activeCategory = when (activeCategory == groupByMenu) {
            true -> null
            else -> groupByMenu
        }

        activeCategory?.let {
            // onGroupExpand fires only when a menu opens, not when it closes; the menu's
            // groupByOrdinal indexes GroupBy.values().
            val groupBy = GroupBy.values()[groupByMenu.groupByOrdinal]
            onGroupExpand(groupBy)
        }

        refreshDataInAdapters()
    }

    private fun produceCategoriesWithNestedRow(category: GroupByMenu): List<GroupingRecyclerItem> {
        val allCategories = produceTopLevelCategories()
        // Example with spanCount 4 and 10 top-level items: a menu at index 5 sits in the row 4..7,
        // so getNestedIndex returns 8 and the nested row is inserted right after that row.
        val categoriesIndex = allCategories.indexOfFirst { it.metaCategory == category }

        return allCategories.toMutableList<GroupingRecyclerItem>().apply {
            val nestedCategories = category.subCategories.map { GroupByColumnData(it, topLevel = false, inGroup = true, selected = activeGroupings.contains(it.groupBy)) }
            add(getNestedIndex(categoriesIndex, size), NestedGroupingRecyclerItem(nestedCategories))
        }.toList()
    }

    private fun produceTopLevelCategories(): List<GroupByColumnData> = currentCategories.mapNotNull {
        when (it) {
            is GroupByItem -> GroupByColumnData(it, topLevel = true, inGroup = false, selected = activeGroupings.contains(it.groupBy))
            is GroupByMenu -> {
                // A menu counts as selected when any of its sub-items is active, but the mark is
                // shown only while it is collapsed; when it is expanded, its children show their
                // own state.
                val isSelected = it.subCategories.firstOrNull { activeGroupings.contains(it.groupBy) } != null
                val expanded = it == activeCategory

                GroupByColumnData(it, topLevel = true, inGroup = expanded, selected = isSelected && expanded.not())
            }
            else -> null
        }
    }

    private fun replaceAllItemsFromSelectionWith(groupBy: GroupBy) {
        // Single-select path: the selection always becomes exactly this one grouping, and the
        // limit is reported as not exceeded.
        activeGroupings = listOf(groupBy)

        onGroupingClicked(activeGroupings)

        selectionLimitExceeded(false, activeGroupings.size)
        refreshDataInAdapters()

    }

    private fun toggleSelection(groupBy: GroupBy) {
        // Adds while below the limit, and refuses and reports at the limit. Removes only when more
        // than one is selected, so clicking the last remaining selection does nothing.
        if (!activeGroupings.contains(groupBy) && activeGroupings.size < selectedGroupingsLimit) {
            activeGroupings = activeGroupings + groupBy
            onGroupingClicked(activeGroupings)

            selectionLimitExceeded(false, activeGroupings.size)
            refreshDataInAdapters()
        } else if (!activeGroupings.contains(groupBy) && activeGroupings.size == selectedGroupingsLimit) {
            selectionLimitExceeded(true, activeGroupings.size)
        } else if (activeGroupings.size > 1 && activeGroupings.contains(groupBy)) {
            activeGroupings = activeGroupings - groupBy

            onGroupingClicked(activeGroupings)

            selectionLimitExceeded(false, activeGroupings.size)
            refreshDataInAdapters()
        }
    }

    fun closeExpandedCategory() {
        activeCategory = null
        refreshDataInAdapters()
    }

    override fun getCustomVariables(): List<CustomVariableResource> = variables


    fun init() {
        val gridLayoutManager = GridLayoutManager(recycler.context, spanCount)
        // Items the adapter reports as view type 1 take the full row, and every other item takes
        // one cell, so a full-width item always starts and ends its own row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                    if (adapter.getItemViewType(position) == 1) {
                        spanCount
                    } else {
                        1
                    }
        }

        recycler.layoutManager = gridLayoutManager
        recycler.itemAnimator = ScaleInAnimatorIgnoringOnChange()
        recycler.adapter = adapter
        recycler.clipChildren = false

    }

    override fun onItemClicked(item: GroupByColumnData) {
        when (val categories = item.metaCategory) {
            is GroupByItem -> {
                if (multiSelectEnabled) {
                    toggleSelection(categories.groupBy)
                } else {
                    replaceAllItemsFromSelectionWith(categories.groupBy)
                }
            }
            is GroupByMenu -> onCategoryClick(categories)
        }
    }

    fun refreshDataInAdapters() {
        // With a menu open, the nested row of its sub-items is added; otherwise only top-level
        // items are shown.
        val data = activeCategory?.let { produceCategoriesWithNestedRow(it) } ?: produceTopLevelCategories()
        adapter.updateContentInAdapter(data)
    }

    companion object {
        const val DEFAULT_SPAN_COUNT = 4
        const val DEFAULT_MAX_SELECTED_GROUPING_COUNT = 1
    }

    fun setGroupBy(categories: List<MenuMetaCategory>?,
                   groupings: List<GroupBy> = emptyList(),
                   customVariables: List<CustomVariableResource>?) {
        // A null list keeps the previous categories or variables, while groupings always replace
        // the current selection, defaulting to none.
        currentCategories = categories ?: currentCategories
        variables = customVariables ?: variables
        activeGroupings = groupings
        refreshDataInAdapters()
    }
}
