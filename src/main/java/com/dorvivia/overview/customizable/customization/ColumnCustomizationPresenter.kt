/*
 * Drives a RecyclerView that lays out columns in a four-span vertical staggered grid, where a tap
 * toggles a column's selection and a long press drags it to a new position. Content arrives
 * through setContent, which pairs each available column with whether it is in the selected set.
 * Callers read the result back through allColumnsOrdered, which follows the current dragged order,
 * and selectedColumns. The adapter holds all of this state, and the presenter only routes touch
 * events into it and reports stats.
 */
package com.dorvivia.overview.customizable.customization

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.support.v7.widget.helper.ItemTouchHelper
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.sharedUi.chart.ChartColumnRecyclerAdapter
import com.dorvivia.overview.sharedUi.chart.ChartColumnRecyclerAdapter.ColumnRecyclerData
import com.dorvivia.overview.sharedUi.reusable.ScaleInAnimatorIgnoringOnChange

class ColumnCustomizationPresenter(
        val view: RecyclerView,
        private val onSelectionChange: (column: Column) -> Unit = {}
) : ApplicationInjected {

    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    // A tap on a column is routed to onColumnClick.
    private val columnsAdapter = ChartColumnRecyclerAdapter(items = arrayListOf(),
            onItemClick = this::onColumnClick)

    // Dragging is allowed in all four directions and swiping in none, so with the zero swipe flags
    // and swipe disabled, onSwiped is never reached.
    private val recyclerColumnTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0) {

        // The adapter reorders its items, and the method returns true to tell ItemTouchHelper that
        // the move took place.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
                columnsAdapter.onViewMoved(viewHolder.position, target.position)
                        .let { true }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) { }

        override fun isItemViewSwipeEnabled() = false

        override fun isLongPressDragEnabled() = true
    })

    init {
        view.also {
            it.adapter = columnsAdapter
            it.layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
            it.itemAnimator = ScaleInAnimatorIgnoringOnChange()
            recyclerColumnTouchHelper.attachToRecyclerView(it)
        }
    }

    private fun onColumnClick(column: Column) {
        stats.reportEvent("ua_c_column")

        columnsAdapter.toggleColumn(column)
        // This runs after the adapter has toggled the column and passes the tapped column, not the
        // resulting selection.
        onSelectionChange(column)
    }

    val allColumnsOrdered: List<Column> get() =
            columnsAdapter.items.map(ColumnRecyclerData::column)

    val selectedColumns: List<Column> get() =
            columnsAdapter.getSelectedItems()

    // Replaces every item, keeping the order of availableColumns; a selected column that is
    // missing from availableColumns gets no item.
    fun setContent(availableColumns: List<Column>, selectedColumns: Set<Column>) {
        columnsAdapter.updateItems(availableColumns.map { column ->
            ColumnRecyclerData(column, selectedColumns.contains(column))
        })
    }

}
