// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.interfaces.datasets.ILineDataSet),
// which no registry here serves: what LineData and the chart read from a line's data set.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry

interface ILineDataSet {
    val label: String
    val color: Int
    val axisDependency: YAxis.AxisDependency
    val entryCount: Int
    val xMin: Float
    val xMax: Float
    val yMin: Float
    val yMax: Float

    /** Throws IndexOutOfBoundsException for an index without an entry. */
    fun getEntryForIndex(index: Int): Entry
}
