// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.AxisBase), which no
// registry here serves: an axis keeps its formatter; without one of its own it formats values as
// plain numbers. The stand-in chart draws no axes, so the other settings are taken and dropped.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.IAxisValueFormatter

abstract class AxisBase : ComponentBase() {

    private var formatter: IAxisValueFormatter? = null
    val valueFormatter: IAxisValueFormatter get() = formatter ?: PlainFormatter

    fun setValueFormatter(formatter: IAxisValueFormatter?) {
        this.formatter = formatter
    }

    fun setLabelCount(count: Int) = Unit

    fun setDrawAxisLine(enabled: Boolean) = Unit

    fun setDrawGridLines(enabled: Boolean) = Unit

    fun setGranularityEnabled(enabled: Boolean) = Unit

    private object PlainFormatter : IAxisValueFormatter {
        override fun getFormattedValue(value: Float, axis: AxisBase?) = value.toString()
    }
}
