/*
 * Holds a totals widget's settings and its loaded report data as an immutable data class.
 * fetchData reads the criteria, requests a report and, if allowed, an aggregated chart report from
 * the portal, then returns a copy holding both results. Criteria, name, id and state changes each
 * return a new copy. persistable strips loaded data and state before saving.
 */
package com.dorvivia.overview.customizable.widgets.totals

import android.content.Context
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.customizable.WidgetDataProvider
import com.dorvivia.overview.customizable.recycler.WidgetData
import com.dorvivia.overview.customizable.recycler.WidgetState
import com.dorvivia.overview.customizable.recycler.WidgetVH
import com.dorvivia.overview.customizable.widgets.totals.customization.applicableForAggregated
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.TotalsColumns
import com.dorvivia.overview.model.reports.AggregatedReport
import com.dorvivia.overview.model.reports.CustomConversionsConfig
import com.dorvivia.overview.model.reports.Report
import com.dorvivia.overview.model.reports.Visibility
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnData

data class TotalsWidgetData(
    override var criteria: Criteria? = null,
    override val widgetId: Long? = null,
    override val name: String = defaultWidgetName,

    val report: Report? = null,
    val aggregatedReport: AggregatedReport? = null,

    val columns: Set<Column> = setOf(Column.profit, Column.cost, Column.visits, Column.clicks),
    val allColumnsOrdered: List<Column> = TotalsColumns.trackerItems,
    val customConversionConfig: List<CustomConversionsConfig> = emptyList(),
    val itemStyle: ReportColumnData.ViewStyle = ReportColumnData.ViewStyle.TILE,
    val showCharts: Boolean = true,
    override val loadedCriteria: Criteria? = null,
    override val state: WidgetState = WidgetState()
) : WidgetData() {

    override val defaultName = defaultWidgetName

    override val type = typeName

    override fun createViewHolder(context: Context): WidgetVH = TotalsWidgetVH.create(context)

    override suspend fun fetchData(portal: DorviviaPortal): WidgetData {
        // Without criteria there is nothing to query, so the widget is returned unchanged and no
        // request is made.
        val criteria = this.criteria ?: return this
        // Both requests are started before either is awaited, so they can run at the same time.
        val report = portal.getReport(criteria, 0, 1)
        // The aggregated report is requested only when the criteria allow aggregation and charts
        // are shown; otherwise the copy gets a null aggregatedReport.
        val aggregatedResponse = if (criteria.applicableForAggregated && showCharts) {
            portal.getAggregatedReport(criteria.aggregated)
        } else null

        return this.copy(
            report = report.await(),
            aggregatedReport = aggregatedResponse?.await())
    }


    override val widgetProvider: WidgetDataProvider<TotalsWidgetData> get() = TotalsWidgetDataProvider

    override fun onCriteriaUpdate(newCriteria: Criteria): WidgetData {
        // Keeps this widget's own criteria but replaces their global part with the one from
        // newCriteria. A widget without criteria takes newCriteria whole. Either way, visibility
        // is forced to ALL.
        return copy(criteria = (criteria?.withGlobalCriteria(newCriteria.globalCriteria) ?: newCriteria).copy(visibility = Visibility.ALL))
    }

    /**
     * Clears the fetched reports, loadedCriteria and state so only the configuration fields are
     * stored.
     */
    override fun persistable(): WidgetData = copy(report = null, aggregatedReport = null, loadedCriteria = null, state = WidgetState())

    override fun updateId(id: Long): WidgetData = copy(widgetId = id)

    override fun updateState(state: WidgetState): WidgetData = this.copy(state = state)

    override fun updateName(newName: String): WidgetData = this.copy(name = newName)

    companion object {
        const val defaultWidgetName = "Numbers in total"
        const val typeName = "TotalsWidgetData"
    }
}
