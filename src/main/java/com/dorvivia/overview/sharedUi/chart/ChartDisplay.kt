package com.dorvivia.overview.sharedUi.chart

import android.support.annotation.ColorRes
import b.b.a.a.e.k as LineData
import b.b.a.a.e.l as LineDataSet
import b.b.a.a.f.d_2 as IAxisValueFormatter
import com.dorvivia.overview.sharedUi.R

/**
 * Colour arguments here are resource ids, not resolved colour values.
 */
interface ChartDisplay {

    fun styleDataSet(
        dataSet: LineDataSet,
        @ColorRes colorRes: Int = R.color.dorvivia_chart_default_color,
        style: DorviviaChart.DataSetStyle = DorviviaChart.DataSetStyle.OUTLINE,
        drawableColor: Int? = null,
        label: String = "",
        showValues: Boolean = false
    )

    /**
     * Each axis formatter is optional and can be omitted independently of the others.
     */
    fun setData(
        data: LineData,
        xFormatter: IAxisValueFormatter? = null,
        leftFormatter: IAxisValueFormatter? = null,
        rightFormatter: IAxisValueFormatter? = null,
        animate: Boolean = false
    )

    fun enableMarkerView()

    var axisLeftVisible: Boolean
    var axisRightVisible: Boolean
    var xAxisVisible: Boolean

    /**
     * Takes a colour resource id or null, not a resolved colour.
     */
    fun setLeftAxisLabelColor(@ColorRes color: Int? = null)
    fun setRightAxisLabelColor(@ColorRes color: Int? = null)

}
