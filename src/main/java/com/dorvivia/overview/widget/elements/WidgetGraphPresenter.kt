/*
 * Turns widget content into line-chart data and hands it to a ChartDisplay. showContent is the
 * entry point: it checks both date lists and calls prepareDataSets. prepareDataSets builds one
 * current series per column and, optionally, a previous-period series, with colours from
 * getColumnColorRes. showContent then passes the result to the display together with the date
 * labels for the axis. The only mutable state is the column colour map, which is loaded once, when
 * first needed, and reused afterwards.
 */
package com.dorvivia.overview.widget.elements

import android.content.Context

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

import com.dorvivia.overview.R
import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.reports.IntegerReportValue
import com.dorvivia.overview.model.reports.MonetaryReportValue
import com.dorvivia.overview.model.reports.ReportTimeTable
import com.dorvivia.overview.sharedUi.chart.ChartDisplay
import com.dorvivia.overview.sharedUi.chart.DateValueFormatter
import com.dorvivia.overview.sharedUi.modelExtensions.ColumnPrinter
import com.dorvivia.overview.widget.WidgetContent
import com.dorvivia.overview.widget.config.WIGDET_COLUMNS

import org.threeten.bp.ZonedDateTime
import org.threeten.bp.Duration

class WidgetGraphPresenter(
    val display: ChartDisplay,
    val context: Context
) {
    private val columnPrinter = ColumnPrinter
    /**
     * Colour resource for each column. getColumnColorRes fills it the first time more than one
     * column is drawn, and its isInitialized check keeps it from being read before that.
     */
    private lateinit var columnConfig: Map<Column, Int>

    // Entries are keyed by the shifted date; rows are still looked up by the original date.
    private fun createDataSetFromReport(
        table: ReportTimeTable,
        targetDates: List<ZonedDateTime>,
        column: Column,
        timeOffset: Long = 0L,
        xOffset: Int = 0
    ) =
            targetDates
                    .map { it.plusDays(timeOffset) to columnPrinter.getColumnValueFromReport(column, table.getRow(it) ?: ReportRow()) }
                    .mapIndexed { index, pair ->
                        when (val value = pair.second) {
                            is IntegerReportValue -> (index + xOffset).toFloat() to value.value.toFloat()
                            is MonetaryReportValue -> (index + xOffset).toFloat() to value.value.toFloat()
                            else -> (index + xOffset).toFloat() to 0f
                        }
                    }
                    .map { (i, f) -> Entry(i, f) }
                    .let { LineDataSet(it, "") }

    /**
     * With several columns, each series takes its column's colour, and label_gray is used when the
     * column is missing from the map. The current and previous series of a column then share one
     * colour. With a single column, the colour tells the periods apart instead: porcelain_white
     * for current and label_gray for previous.
     */
    private fun getColumnColorRes(column: Column, seriesCount: Int, style: DataSetStyle) =
        if (seriesCount > 1) {
            if (::columnConfig.isInitialized.not()) {
                columnConfig = columnPrinter.getColumnColorConfig(context, WIGDET_COLUMNS)
            }
            columnConfig[column] ?: R.color.label_gray
        } else
            when (style) {
                DataSetStyle.CURRENT -> R.color.porcelain_white
                DataSetStyle.OLD -> R.color.label_gray
            }

    /**
     * For each column the previous-period set comes before the current set. That set is only built
     * when drawHistory is on, from oldDates with timeOffset -1. So two columns with history give
     * [old A, current A, old B, current B]. Both sets of a column number their x values from 0, so
     * the two periods overlap point by point rather than following each other.
     */
    private fun prepareDataSets(
        content: WidgetContent,
        widgetStyle: WidgetRemoteView.WidgetStyle,
        currentDates: List<ZonedDateTime>,
        oldDates: List<ZonedDateTime>
    ): List<LineDataSet> =
            content.columns.map { column ->
                Triple(
                        column,
                        getColumnColorRes(column, content.columns.count(), DataSetStyle.CURRENT),
                        getColumnColorRes(column, content.columns.count(), DataSetStyle.OLD)
                )
            }
                    .map { (column, colorCurrent, colorOld) ->
                        column to Pair(
                                first = if (widgetStyle.drawHistory)
                                    createDataSetFromReport(
                                            content.previousData.data,
                                            oldDates,
                                            column,
                                            timeOffset = -1L
                                    )
                                            .also { display.styleDataSet(it, colorOld) }
                                else null,
                                second = createDataSetFromReport(content.data.data, currentDates, column)
                                        .also { display.styleDataSet(it, colorCurrent) }
                        )
                    }
                    .map { it.second }
                    .flatMap { listOfNotNull(it.first, it.second) }
                    .toList()

    fun showContent(content: WidgetContent, widgetStyle: WidgetRemoteView.WidgetStyle) {
        val currentDates = content.currentDates
        val oldDates = content.oldDates
        val firstOldDate = oldDates.firstOrNull()
        val firstCurrentDate = currentDates.firstOrNull()

        // When either period has no dates, an empty LineData is shown and no series or labels are
        // built.
        if (firstOldDate != null && firstCurrentDate != null) {
            // Axis labels are the previous period's dates moved onto the current period.
            val offset = Duration.between(oldDates.first(), currentDates.first())

            prepareDataSets(content, widgetStyle, currentDates, oldDates)
                    .let { LineData(it) }
                    .let {
                        // Each label is an old date moved forward by the gap between the first
                        // dates of the two periods. For example, if the current list starts 7 days
                        // after the old one, every old date moves 7 days, so label i matches x
                        // index i of the current series.
                        display.setData(
                                it,
                                DateValueFormatter(oldDates.map { it.plus(offset) })
                        )
                    }
        } else {
            display.setData(LineData())
        }
    }

    /**
     * Picks a colour only when a single column is drawn; with several columns getColumnColorRes
     * ignores it.
     */
    enum class DataSetStyle {
        CURRENT,
        OLD
    }
}
