/*
 * Holds one chart widget's settings and loaded reports as an immutable value, so every update
 * returns a copy. onCriteriaUpdate merges incoming global criteria into the widget's own criteria.
 * fetchData then loads the current report and, when showPrevious is set, the previous range's
 * report. persistable strips the loaded results before the widget is stored. The column getters
 * order the selected and available sets by allColumnsOrdered.
 */
package com.dorvivia.overview.customizable.widgets.chart

import android.content.Context
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.customizable.WidgetDataProvider
import com.dorvivia.overview.customizable.recycler.WidgetData
import com.dorvivia.overview.customizable.recycler.WidgetState
import com.dorvivia.overview.customizable.recycler.WidgetVH
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.TotalsColumns
import com.dorvivia.overview.model.reports.AggregatedReport
import com.dorvivia.overview.model.reports.Visibility

data class ChartWidgetData(
    // With every parameter defaulted, Gson reads stored widgets through the no-argument
    // constructor, so type and defaultName get their values.
    override var criteria: Criteria? = null,
    override val widgetId: Long? = null,
    override val name: String = defaultWidgetName,
    val aggregatedReport: AggregatedReport? = null,
    val prevAggregatedReport: AggregatedReport? = null,

    val columns: Set<Column> = setOf(Column.visits, Column.clicks, Column.cost),
    val availableColumns: Set<Column> = setOf(Column.profit, Column.cost, Column.revenue, Column.roi, Column.visits, Column.clicks),
    val allColumnsOrdered: List<Column> = TotalsColumns.trackerItems,
    val chartSize: Size = Size.MEDIUM,
    val legend: Legend = Legend.TOGGLES,
    val showPrevious: Boolean = true,
    override val loadedCriteria: Criteria? = null,
    override val state: WidgetState = WidgetState(),
) : WidgetData() {

    enum class Size {
        SMALL,
        MEDIUM,
        BIG
    }

    enum class Legend {
        NONE,
        STANDARD,
        TOGGLES
    }

    override val type = typeName
    override val defaultName = defaultWidgetName

    /**
     * Clears the loaded report, loaded criteria and view state so that stored data keeps only
     * configuration.
     */
    override fun persistable() = copy(aggregatedReport = null, loadedCriteria = null, state = WidgetState())

    override fun updateName(newName: String) = copy(name = newName)
    override fun updateId(id: Long) = copy(widgetId = id)
    override fun updateState(state: WidgetState) = copy(state = state)

    override fun onCriteriaUpdate(newCriteria: Criteria): WidgetData {
        // A widget without criteria adopts the incoming criteria whole; otherwise only the global
        // part is merged into its own.
        val updatedCriteria = criteria?.withGlobalCriteria(
            globalCriteria = newCriteria.globalCriteria
        ) ?: newCriteria
        // Visibility is forced to ALL whatever the incoming criteria carried.
        return copy(
            criteria = updatedCriteria.copy(visibility = Visibility.ALL),
        )
    }

    override val widgetProvider: WidgetDataProvider<ChartWidgetData>
        get() = ChartWidgetDataProvider

    override fun createViewHolder(context: Context): WidgetVH {
        val widget = WidgetDorviviaChart(context).apply {
            dorviviaChart.enableMarkerView()
        }
        return ChartWidgetVH(widget)
    }

    override suspend fun fetchData(portal: DorviviaPortal): WidgetData {
        // Without criteria, or without an aggregated request form of them, nothing is fetched and
        // this same instance is returned.
        val criteria = criteria ?: return this
        val criteriaForRequest = criteria.aggregated ?: return this
        val reportDeferred = portal.getAggregatedReport(criteriaForRequest)
        val prevReportDeferred = if (showPrevious) {
            // The comparison request is identical except that its range is the one prevRange
            // derives from the current range.
            val prevCriteriaForRequest = criteriaForRequest.copy(range = criteriaForRequest.range.prevRange())
            portal.getAggregatedReport(prevCriteriaForRequest)
        } else {
            null
        }
        // Both requests are started before either is awaited, so they run at the same time;
        // prevAggregatedReport becomes null when showPrevious is false.
        return copy(
            aggregatedReport = reportDeferred.await(),
            prevAggregatedReport = prevReportDeferred?.await()
        )
    }

    /**
     * The order comes from allColumnsOrdered, not from the set, and any column missing from that
     * list is dropped.
     */
    val availableColumnList get() = allColumnsOrdered.filter { availableColumns.contains(it) }
    val selectedColumnList get() = allColumnsOrdered.filter { columns.contains(it) }

    companion object {
        /**
         * Serves as the stored type tag that the provider pairs with this class for
         * deserialization.
         */
        const val typeName = "ChartWidgetData"
        const val defaultWidgetName = "Chart"
    }

}
