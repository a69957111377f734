// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.data.LineDataSet), which no registry
// here serves. It keeps its entries (with their minima, maxima and count), its colour, line width and
// axis, which the stand-in LineChart draws from. The rest of the style the code sets (mode, fills,
// circles, dashes, values, highlight) is not drawn: plain properties, or setters that drop it.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

open class LineDataSet(entries: List<Entry>, override var label: String) : ILineDataSet {

    enum class Mode { LINEAR }

    val entries: List<Entry> = entries.toList()

    override val entryCount get() = entries.size
    override val xMin = entries.minOfOrNull { it.x } ?: 0f
    override val xMax = entries.maxOfOrNull { it.x } ?: 0f
    override val yMin = entries.minOfOrNull { it.y } ?: 0f
    override val yMax = entries.maxOfOrNull { it.y } ?: 0f

    override var color = Color.rgb(140, 234, 255)
    var mode = Mode.LINEAR
    var fillColor = Color.rgb(140, 234, 255)
    var fillAlpha = 85
    var highLightColor = Color.rgb(255, 187, 115)

    private var dependency = YAxis.AxisDependency.LEFT
    override val axisDependency get() = dependency

    // Read by the stand-in LineChart when it draws.
    internal var lineWidthDp = 1f

    override fun getEntryForIndex(index: Int) = entries[index]

    fun setAxisDependency(dependency: YAxis.AxisDependency) {
        this.dependency = dependency
    }

    fun setLineWidth(width: Float) {
        lineWidthDp = width
    }

    fun setCircleColor(color: Int) = Unit

    fun setDrawValues(enabled: Boolean) = Unit

    fun setDrawCircles(enabled: Boolean) = Unit

    fun setDrawFilled(filled: Boolean) = Unit

    fun setDrawHorizontalHighlightIndicator(enabled: Boolean) = Unit

    fun enableDashedLine(lineLength: Float, spaceLength: Float, phase: Float) = Unit

    fun disableDashedLine() = Unit
}
