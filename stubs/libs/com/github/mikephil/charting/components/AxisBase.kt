// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.AxisBase), which no
// registry here serves: an axis keeps its formatter and the settings the code gives it. Without a
// formatter of its own it formats values as plain numbers.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.IAxisValueFormatter

abstract class AxisBase : ComponentBase() {

    private var formatter: IAxisValueFormatter? = null
    val valueFormatter: IAxisValueFormatter get() = formatter ?: PlainFormatter

    internal var labelCount = 6
    internal var axisLineDrawn = true
    internal var gridLinesDrawn = true
    internal var granularityEnabled = false

    fun setValueFormatter(formatter: IAxisValueFormatter?) {
        this.formatter = formatter
    }

    fun setLabelCount(count: Int) {
        labelCount = count
    }

    fun setDrawAxisLine(enabled: Boolean) {
        axisLineDrawn = enabled
    }

    fun setDrawGridLines(enabled: Boolean) {
        gridLinesDrawn = enabled
    }

    fun setGranularityEnabled(enabled: Boolean) {
        granularityEnabled = enabled
    }

    private object PlainFormatter : IAxisValueFormatter {
        override fun getFormattedValue(value: Float, axis: AxisBase?) = value.toString()
    }
}
