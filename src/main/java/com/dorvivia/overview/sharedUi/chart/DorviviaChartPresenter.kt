/*
 * Turns report time tables into line-chart data for a ChartDisplay. Each distinct value type among
 * the chosen columns gets a y axis, with each column drawn as one line on it. A previous report,
 * if given, adds a second set of dashed shadow lines. showReport is the only entry point. It
 * rebuilds columnColorConfig before any other step, and the private helpers read that map, so they
 * only work after that refresh.
 */
package com.dorvivia.overview.sharedUi.chart

import android.content.Context

import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter

import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.ValueType
import com.dorvivia.overview.model.criteria.ValueType.MONEY
import com.dorvivia.overview.model.criteria.ValueType.NUMBER
import com.dorvivia.overview.model.criteria.ValueType.PERCENTAGE
import com.dorvivia.overview.model.criteria.ValueType.UNKNOWN
import com.dorvivia.overview.model.reports.ReportTimeTable
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.modelExtensions.ColumnPrinter
import com.dorvivia.overview.sharedUi.modelExtensions.nameResId

import org.threeten.bp.Duration

class DorviviaChartPresenter(
        val display: ChartDisplay,
        val context: Context,
        private val colorAxisLabelsWhenPossible: Boolean = true) {

    /**
     * Maps each column to its line colour. It is rebuilt from availableColumns on every showReport
     * call. Columns missing from it get the darkFontColor fallback for lines and no axis label
     * colour.
     */
    private var columnColorConfig: Map<Column, Int> = mapOf()

    fun showReport(columns: List<Column>, availableColumns: List<Column>, report: ReportTimeTable, previousReport: ReportTimeTable? = null) {
        columnColorConfig = ColumnPrinter.getColumnColorConfig(context, availableColumns)
        // The colour map is refreshed even when the report is empty, but the display is then left
        // untouched.
        if (report.all.isEmpty() || report.dates.isEmpty()) return

        val valueTypeToAxisConfig = getValueTypeToAxisMapping(columns)
        val yFormatters = getYAxisFormatters(valueTypeToAxisConfig)

        val xFormatter = if (previousReport == null || previousReport.dates.isEmpty()) {
            DateValueFormatter(report.dates)
        } else {
            // The shift is the absolute gap between the two earliest dates, and it is added to
            // every previous date. For example, if the current report starts on day 10 and the
            // previous one on day 3, the shift is 7 days, so day 3 is labelled as day 10.
            val timeShift = Duration.between(report.dates.min()!!, previousReport.dates.min()!!).abs()
            val previousTimeInCurrentRange = previousReport.dates.map { it.plus(timeShift) }
            DateValueFormatter(previousTimeInCurrentRange)
        }

        val primaryReportChartLines = mapDisplayedColumns(report, columns, valueTypeToAxisConfig)
        val chartLines =
                if (previousReport != null) {
                    val oldReportChartLines = mapDisplayedColumns(previousReport, columns, valueTypeToAxisConfig, true)
                    primaryReportChartLines + oldReportChartLines
                } else primaryReportChartLines
        // Current lines come first in the list, followed by any shadow lines, all in one LineData.
        display.setData(com.github.mikephil.charting.data.LineData(chartLines), xFormatter, yFormatters.first, yFormatters.second, true)
        colorAxisLabels(valueTypeToAxisConfig, columns)
    }

    private fun getLabelFormatterForValueType(value: ValueType): IAxisValueFormatter = when (value) {
        NUMBER -> ScaleValueFormatter()
        MONEY -> ScaleValueFormatter("$")
        PERCENTAGE -> PercentValueFormatter()
        UNKNOWN -> ScaleValueFormatter()
    }

    private fun getYAxisFormatters(valueTypeToAxisConfig: Map<ValueType, YAxis.AxisDependency>): Pair<IAxisValueFormatter, IAxisValueFormatter> {
        // With no columns the left type falls back to UNKNOWN. With a single value type the right
        // axis reuses the left type, so both axes format alike.
        val leftAxisConfig = valueTypeToAxisConfig.entries.firstOrNull { it.value == YAxis.AxisDependency.LEFT }?.key ?: UNKNOWN
        return getLabelFormatterForValueType(leftAxisConfig) to
                getLabelFormatterForValueType(valueTypeToAxisConfig.entries.firstOrNull { it.value == YAxis.AxisDependency.RIGHT }?.key
                        ?: leftAxisConfig)
    }

    private fun colorAxisLabels(valueTypeToAxisConfig: Map<ValueType, YAxis.AxisDependency>, chartColumns: List<Column>) {
        if (!colorAxisLabelsWhenPossible) return
        val leftAxisValueType = valueTypeToAxisConfig.entries.firstOrNull { it.value == YAxis.AxisDependency.LEFT }?.key ?: UNKNOWN
        val rightAxisValueType = valueTypeToAxisConfig.entries.firstOrNull { it.value == YAxis.AxisDependency.RIGHT }?.key
                ?: leftAxisValueType

        display.setLeftAxisLabelColor(colorForValueType(chartColumns, leftAxisValueType))
        display.setRightAxisLabelColor(colorForValueType(chartColumns, rightAxisValueType))
    }

    private fun colorForValueType(chartColumns: List<Column>, axisValueType: ValueType) =
            if (chartColumns.count { it.valueType == axisValueType } == 1) {
                val valueColumn = chartColumns.first { it.valueType == axisValueType }
                columnColorConfig[valueColumn]
            } else null

    /**
     * Only the first distinct type by column ordinal goes on the left axis, and every later type
     * shares the right one. For example, types [MONEY, NUMBER, MONEY, PERCENTAGE] sorted by
     * ordinal become MONEY→LEFT, NUMBER→RIGHT and PERCENTAGE→RIGHT.
     */
    private fun getValueTypeToAxisMapping(columns: List<Column>) =
            columns
                    .sortedBy { it.ordinal }
                    .map { it.valueType }
                    .distinct().mapIndexed { i, valueType ->
                        valueType to
                                when (i) {
                                    0 -> YAxis.AxisDependency.LEFT
                                    else -> YAxis.AxisDependency.RIGHT
                                }
                    }.toMap()

    private fun mapDisplayedColumns(timeTableReport: ReportTimeTable, chartColumns: List<Column>, valueTypeToAxisConfig: Map<ValueType, YAxis.AxisDependency>, useGreyScaleShadows: Boolean = false): List<LineDataSet> {
        val chartLines = timeTableReport.all.map { it.second }
        return chartColumns.map { column ->
            val axisDependency = valueTypeToAxisConfig[column.valueType] ?: YAxis.AxisDependency.RIGHT
            val color = columnColorConfig[column] ?: R.color.darkFontColor
            makeDataSet(column, chartLines, axisDependency, color, useGreyScaleShadows)
        }
    }

    /**
     * The x value is the row's position rather than its date, so current and previous lines line
     * up point by point. A missing value is plotted as 0.
     */
    private fun makeDataSet(column: Column, values: List<ReportRow>, axisDependency: YAxis.AxisDependency, color: Int, greyScale: Boolean) =
            values.mapIndexed { index, row ->
                Entry(index.toFloat(), ColumnPrinter.getColumnValueFromReport(column, row)?.toFloat() ?: 0f)
            }.run {
                newDataSet(this, column.nameResId, color, axisDependency, getSymbol(column.valueType), greyScale)
            }

    private fun newDataSet(values: List<Entry>, resId: Int, color: Int, axisDependency: YAxis.AxisDependency, symbol: String, shadow: Boolean): LineDataSet =
            (if (shadow) ShadowDataSet(values, context.resources.getString(resId)) else LineDataSet(values, context.resources.getString(resId))).also {
                display.styleDataSet(it, color, labelRes = resId, seriesSymbol = symbol, dashed = shadow)
            }.apply { setAxisDependency(axisDependency) }
}
