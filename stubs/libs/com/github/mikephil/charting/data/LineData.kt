// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.data.LineData), which no registry here
// serves: the data sets of a line chart, with the x range and the y range of each axis that the
// stand-in LineChart draws from.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LineData(dataSets: List<ILineDataSet>) {

    constructor() : this(emptyList())

    val dataSets: List<ILineDataSet> = dataSets.toList()

    private val filled get() = dataSets.filter { it.entryCount > 0 }

    val xMin get() = filled.minOfOrNull { it.xMin } ?: 0f
    val xMax get() = filled.maxOfOrNull { it.xMax } ?: 0f

    fun getYMin(axis: YAxis.AxisDependency) = filled.filter { it.axisDependency == axis }.minOfOrNull { it.yMin } ?: 0f

    fun getYMax(axis: YAxis.AxisDependency) = filled.filter { it.axisDependency == axis }.maxOfOrNull { it.yMax } ?: 0f
}
