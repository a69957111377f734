// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.data.LineDataSet), which no registry
// here serves. It keeps its entries (with their minima, maxima and count) and the style the code sets,
// which the stand-in LineChart draws from.
package com.github.mikephil.charting.data

import android.graphics.Color
import android.graphics.DashPathEffect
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
    internal var circlesColor = Color.rgb(140, 234, 255)
    internal var dashEffect: DashPathEffect? = null
    internal var valuesDrawn = true
    internal var circlesDrawn = true
    internal var fillDrawn = false
    internal var horizontalHighlightDrawn = true

    override fun getEntryForIndex(index: Int) = entries[index]

    fun setAxisDependency(dependency: YAxis.AxisDependency) {
        this.dependency = dependency
    }

    fun setLineWidth(width: Float) {
        lineWidthDp = width
    }

    fun setCircleColor(color: Int) {
        circlesColor = color
    }

    fun setDrawValues(enabled: Boolean) {
        valuesDrawn = enabled
    }

    fun setDrawCircles(enabled: Boolean) {
        circlesDrawn = enabled
    }

    fun setDrawFilled(filled: Boolean) {
        fillDrawn = filled
    }

    fun setDrawHorizontalHighlightIndicator(enabled: Boolean) {
        horizontalHighlightDrawn = enabled
    }

    fun enableDashedLine(lineLength: Float, spaceLength: Float, phase: Float) {
        dashEffect = DashPathEffect(floatArrayOf(lineLength, spaceLength), phase)
    }

    fun disableDashedLine() {
        dashEffect = null
    }
}
