/*
 * Turns a stored widget configuration into report criteria and, once the reports are loaded, into
 * widget content. getWidgetCriteria builds the request for a date range. createWidgetContent then
 * pairs the current and previous reports with formatted totals for each column. The instance keeps
 * no data between calls beyond the ColumnPrinter reference.
 */
package com.dorvivia.overview.widget.elements

import com.dorvivia.overview.model.criteria.AggregatedReportCriteria
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.reports.AggregatedReport
import com.dorvivia.overview.model.reports.IntegerReportValue
import com.dorvivia.overview.model.reports.MonetaryReportValue
import com.dorvivia.overview.model.reports.ReportFilter
import com.dorvivia.overview.model.reports.ReportFilters
import com.dorvivia.overview.model.reports.ReportTimeTable
import com.dorvivia.overview.model.time.CustomDateRange
import com.dorvivia.overview.model.time.LocalDateRange
import com.dorvivia.overview.model.time.OffsetDateRange
import com.dorvivia.overview.model.time.Resolution
import com.dorvivia.overview.sharedUi.modelExtensions.ColumnPrinter
import com.dorvivia.overview.widget.StoredWidgetConfiguration
import com.dorvivia.overview.widget.WidgetContent
import com.dorvivia.overview.widget.WidgetTimeRange

class WidgetDataProcessor {

    private val columnPrinter = ColumnPrinter

    /**
     * Adds up a column over every date of the table. Integer and monetary values become Double,
     * and any other value type counts as 0. The total is turned into a string and passed to
     * printColumn for formatting. Each date must have a row, because getRow(...)!! throws
     * otherwise. Example: values 3 and 4.5 give "7.5" before formatting.
     */
    private fun calculateAndPrintSum(timeTable: ReportTimeTable, column: Column): String =
        timeTable.dates.map { timeTable.getRow(it)!! }
            .map { columnPrinter.getColumnValueFromReport(column, it) }
            .map {
                when (it) {
                    is IntegerReportValue -> it.value.toDouble()
                    is MonetaryReportValue -> it.value.toDouble()
                    else -> 0.0
                }
            }.sum().toString()
            .let { columnPrinter.printColumn(column, it) }

    fun createWidgetContent(
        widgetConfig: StoredWidgetConfiguration,
        aggregatedReport: AggregatedReport,
        previousAggregatedReport: AggregatedReport
    ) = WidgetContent(
        data = aggregatedReport,
        previousData = previousAggregatedReport,
        currentDates = aggregatedReport.data.dates,
        oldDates = previousAggregatedReport.data.dates,
        sums = widgetConfig.columns.map { column ->
            column to calculateAndPrintSum(aggregatedReport.data, column)
        }.toMap(),
        columns = widgetConfig.columns,
        singleCampaign = widgetConfig.singleCampaign,
        timeRange = widgetConfig.timeRange
    )

    fun getWidgetCriteria(
        widgetConfig: StoredWidgetConfiguration,
        range: OffsetDateRange
    ): AggregatedReportCriteria =
        AggregatedReportCriteria(
            range = CustomDateRange(
                range = LocalDateRange(
                    from = range.toLocalDateRange().from,
                    to = range.toLocalDateRange().to
                )
            ),
            resolution = when (widgetConfig.timeRange) {
                // The when is exhaustive, so any new WidgetTimeRange value needs its own branch
                // here. A one-day range is split by hour and a week by day.
                WidgetTimeRange.TODAY -> Resolution.HOUR
                WidgetTimeRange.THIS_WEEK -> Resolution.DAY
            }
        )
            .applyCampaignFilterIfSet(widgetConfig)

    /**
     * Returns the criteria unchanged when no single campaign is set. Otherwise it returns a copy
     * whose filter list holds just one campaign filter for that campaign's id. That list replaces
     * any earlier filters but keeps the existing rootCampaign.
     */
    private fun AggregatedReportCriteria.applyCampaignFilterIfSet(config: StoredWidgetConfiguration) =
        takeIf { config.singleCampaign != null }
            ?.let { criteria ->
                val filters = listOf(
                    ReportFilter(
                        filter = GroupBy.campaign,
                        id = config.singleCampaign!!.id
                    )
                )

                copy(filters = ReportFilters(filters, criteria.filters?.rootCampaign))
            } ?: this
}
