/*
 * Chooses which report columns to show for a row and in what order, then turns them into display
 * items for the detail screen, its edit mode and list items. Every path orders columns by the
 * user's placement first and the default order second. Each column is then mapped to a printed
 * value and name. List item columns are cached for one criteria in three fields, so changes made
 * through the two mutators reach list items only after invalidateCache runs or the criteria
 * change. User presets are both read here and written back by the mutators.
 */
package com.dorvivia.overview.activities.detail

import android.content.Context

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.core.UserPresets
import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.DetailAndListColumns
import com.dorvivia.overview.sharedUi.modelExtensions.ColumnPrinter
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnData

class ReportColumnDataProvider(val context: Context) : ApplicationInjected {

    /**
     * Criteria the two cached lists were built for; null forces the next list item call to rebuild
     * them.
     */
    private var cachedCriteria: Criteria? = null
    private var biddableColumns: List<Column> = listOf()
    private var standardColumns: List<Column> = listOf()
    private val userPresets by NeedleLocator.LazyCachedValue(this, UserPresets::class.java)

    // Columns the user has placed come first in the user's order, the rest follow the default order
    private fun orderColumns(columns: List<Column>): List<Column> {
        // Placed columns rank by their user-order index, the others by their default index.
        // A column in neither list comes last.
        return columns.sortedWith(Comparator { p0, p1 ->
            val p0user = userPresets.allColumnsByUserOrder.indexOf(p0)
            val p1user = userPresets.allColumnsByUserOrder.indexOf(p1)
            // Columns missing from the default list get Int.MAX_VALUE, and since sortedWith is
            // stable such ties keep their input order.
            val p0index = DetailAndListColumns.allAvailableColumns.indexOf(p0).let { if (it != -1) it else Int.MAX_VALUE }
            val p1index = DetailAndListColumns.allAvailableColumns.indexOf(p1).let { if (it != -1) it else Int.MAX_VALUE }
            // When only one side is placed, compareValues on booleans puts false first, so the
            // placed column sorts ahead.
            if (p0user != -1 && p1user != -1) compareValues(p0user, p1user)
            else if (p0user != -1 || p1user != -1) compareValues(p0user == -1, p1user == -1)
            else compareValues(p0index, p1index)
        })
    }

    private fun mapColumns(row: ReportRow, columns: List<Column>, colorValWhenPossible: Boolean = true, sortColumn: Column? = null, selectedColumns: List<Column> = emptyList()): List<ReportColumnData> {
        // Columns with no printable value or name for this row are dropped, so the result may be
        // shorter than the input.
        return columns.mapNotNull { column ->
            val value = ColumnPrinter.getColumnValueFromReport(column, row) ?: return@mapNotNull null
            val name = ColumnPrinter.getColumnName(column, userPresets.customConversionsConfig, context) ?: return@mapNotNull null
            // Colouring needs both a colourable column and the flag.
            val isColored = DetailAndListColumns.colorableColumns.contains(column) && colorValWhenPossible
            ReportColumnData(column, value, name, isColored, selectedColumns.contains(column), column == sortColumn, chartSeriesColorRes = R.color.dorvivia_chart_default_color)
        }
    }

    // Recomputes the list item columns (at most 4) only when the criteria changed
    private fun cachedColumnsForRowListItem(row: CachedRow): List<Column> {
        // Only the criteria are compared, so preset changes alone do not rebuild the lists.
        if (cachedCriteria != row.criteria) {
            cachedCriteria = row.criteria

            // Biddable rows may show biddable-only columns, while other rows get the first four
            // visible columns that are not biddable-only.
            val sortedStandardColumns = orderColumns(userPresets.visibleColumns).take(4)
            val sortedBiddableColumns = orderColumns(userPresets.visibleColumns)
                    .filter { !DetailAndListColumns.biddableOnlyColumns.contains(it) }
                    .take(4)

            val orderBy = row.criteria.orderBy
            // The sort column is put in front when it is a known column and not already among the
            // four, and take(4) then drops the last, e.g. ordered [A,B,C,D] with orderBy E gives
            // [E,A,B,C].
            biddableColumns = if (sortedStandardColumns.contains(orderBy) || !DetailAndListColumns.allAvailableColumns.contains(orderBy)) {
                sortedStandardColumns
            } else {
                listOf(orderBy) + sortedStandardColumns
            }.take(4)
            // Same rule for non-biddable rows, except that a biddable-only sort column is never
            // added.
            standardColumns = if (sortedBiddableColumns.contains(orderBy) || DetailAndListColumns.biddableOnlyColumns.contains(orderBy) || !DetailAndListColumns.allAvailableColumns.contains(orderBy)) {
                sortedBiddableColumns
            } else {
                listOf(orderBy) + sortedBiddableColumns
            }.take(4)
        }

        return if (row.row.isBiddable) {
            biddableColumns
        } else {
            standardColumns
        }
    }

    fun invalidateCache() {
        cachedCriteria = null
    }

    fun prepareColumnsForDetail(row: ReportRow): List<ReportColumnData> {
        // Only visible columns are listed, and biddable-only ones are kept just for rows whose
        // type is biddable.
        val ordered = orderColumns(userPresets.visibleColumns)
                .filter { row.isTypeBiddable || !DetailAndListColumns.biddableOnlyColumns.contains(it) }
        return mapColumns(row, ordered)
    }

    fun prepareColumnsForDetailInEditMode(row: ReportRow): List<ReportColumnData> {
        // Edit mode lists every available column and marks the visible ones as selected.
        val ordered = orderColumns(DetailAndListColumns.allAvailableColumns)
                .filter { row.isTypeBiddable || !DetailAndListColumns.biddableOnlyColumns.contains(it) }
        return mapColumns(row, ordered, selectedColumns = userPresets.visibleColumns).map {
            it.copy(inEditMode = true)
        }
    }

    fun prepareColumnsForRowListItem(row: CachedRow): List<ReportColumnData> {
        val cached = cachedColumnsForRowListItem(row)
        // Flags the criteria's sort column among the cached columns.
        return mapColumns(row.row, cached, true, sortColumn = row.criteria.orderBy)
    }

    fun toggleColumnVisibility(column: Column) {
        // Hiding removes the column and showing appends it, and the new list is assigned back to
        // the presets.
        userPresets.visibleColumns = if (userPresets.visibleColumns.contains(column)) {
            userPresets.visibleColumns.minus(column)
        } else {
            userPresets.visibleColumns.plus(column)
        }
    }

    fun updateColumnPosition(column: Column, position: Int) {
        val columnsOrder = userPresets.allColumnsByUserOrder
        // Position counts in the list after removal, so moving A to 2 in [A,B,C,D] gives
        // [B,C,A,D]; a column not yet present is just inserted, and a position past the end throws
        // IndexOutOfBoundsException.
        columnsOrder.remove(column)
        columnsOrder.add(position, column)
        // Assigned back so the presets setter receives the changed order.
        userPresets.allColumnsByUserOrder = columnsOrder
    }
}
