/*
 * Declares what a line-chart view offers its callers: styling single LineDataSet objects, handing
 * over LineData with optional x, left and right axis formatters, enabling a marker view, toggling
 * each axis's visibility, and coloring the labels of the two y axes.
 */
package com.dorvivia.overview.sharedUi.chart

import android.support.annotation.ColorRes
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.dorvivia.overview.sharedUi.R

interface ChartDisplay {

    /**
     * The defaults give an outlined data set in the default chart color, with no label, no series
     * symbol and no dashing.
     */
    fun styleDataSet(
        dataSet: LineDataSet,
        @ColorRes colorRes: Int = R.color.dorvivia_chart_default_color,
        style: DorviviaChart.DataSetStyle = DorviviaChart.DataSetStyle.OUTLINE,
        labelRes: Int? = null,
        seriesSymbol: String = "",
        dashed: Boolean = false
    )

    fun setData(
        data: LineData,
        xFormatter: IAxisValueFormatter? = null,
        leftFormatter: IAxisValueFormatter? = null,
        rightFormatter: IAxisValueFormatter? = null,
        animate: Boolean = false
    )

    fun enableMarkerView()

    fun getAxisLeftVisible(): Boolean
    fun setAxisLeftVisible(value: Boolean)
    fun getAxisRightVisible(): Boolean
    fun setAxisRightVisible(value: Boolean)
    fun getXAxisVisible(): Boolean
    fun setXAxisVisible(value: Boolean)

    fun setLeftAxisLabelColor(@ColorRes color: Int? = null)
    fun setRightAxisLabelColor(@ColorRes color: Int? = null)

}
