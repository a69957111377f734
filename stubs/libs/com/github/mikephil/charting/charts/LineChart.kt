// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.charts.LineChart), which no registry
// here serves. A plain view: it keeps the data, axes, legend, description and marker it is given and
// draws each data set as straight lines in its colour and width between its entries, scaled to the x
// range of all data and the y range of its own axis. When touch is on, a tap highlights the nearest
// entry and the marker is drawn there. Axes, legend and description are kept but not drawn; the grid,
// value and zoom settings are taken and dropped, and animateY draws at once.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import kotlin.math.abs

open class LineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    val xAxis = XAxis()
    val axisLeft = YAxis(YAxis.AxisDependency.LEFT)
    val axisRight = YAxis(YAxis.AxisDependency.RIGHT)
    val legend = Legend()
    var description = Description()
    var marker: IMarker? = null

    private var chartData: LineData? = null

    /**
     * Null until setData, as the library's Java getter gives it: the code reads it both as
     * nullable and as not null, so the Kotlin type cannot say either.
     */
    val data: LineData get() = asPlatformValue(chartData)

    private var touchEnabled = true
    private var highlighted: Array<Highlight> = emptyArray()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val density get() = resources.displayMetrics.density

    /**
     * Not nullable: the library's Java setData(T) takes a platform type, so a Kotlin subclass's own
     * setData(LineData, ...) with defaults loses to it when called with one argument.
     */
    fun setData(data: LineData) {
        chartData = data
        highlighted = emptyArray()
        invalidate()
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun setDrawGridBackground(enabled: Boolean) = Unit

    fun setMaxVisibleValueCount(count: Int) = Unit

    fun setPinchZoom(enabled: Boolean) = Unit

    fun setDoubleTapToZoomEnabled(enabled: Boolean) = Unit

    /** Nothing to animate: the lines are drawn whole from the start. */
    fun animateY(durationMillis: Int, easing: Easing.EasingOption) = Unit

    fun highlightValues(highlights: Array<Highlight>?) {
        highlighted = highlights ?: emptyArray()
        invalidate()
    }

    /** Where the marker for [highlight] goes: the point the chart drew for it. */
    protected open fun getMarkerPosition(highlight: Highlight) = floatArrayOf(highlight.drawX, highlight.drawY)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled || chartData == null) return super.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_MOVE) {
            nearestHighlight(event.x)?.let { highlightValues(arrayOf(it)) }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = chartData ?: return
        val area = contentArea()
        data.dataSets.forEach { if (it is LineDataSet && it.entryCount > 0) drawDataSet(canvas, data, it, area) }
        drawMarkers(canvas, data, area)
    }

    private fun contentArea(): RectF {
        val margin = 8 * density
        return RectF(paddingLeft + margin, paddingTop + margin,
            width - paddingRight - margin, height - paddingBottom - margin)
    }

    private fun pixelX(data: LineData, x: Float, area: RectF): Float {
        val span = data.xMax - data.xMin
        return if (span == 0f) area.centerX() else area.left + (x - data.xMin) / span * area.width()
    }

    private fun pixelY(data: LineData, y: Float, axis: YAxis.AxisDependency, area: RectF): Float {
        val min = data.getYMin(axis)
        val span = data.getYMax(axis) - min
        val share = if (span == 0f) 0.5f else (y - min) / span
        return area.bottom - share * area.height()
    }

    private fun drawDataSet(canvas: Canvas, data: LineData, set: LineDataSet, area: RectF) {
        val path = Path()
        set.entries.forEachIndexed { i, entry ->
            val x = pixelX(data, entry.x, area)
            val y = pixelY(data, entry.y, set.axisDependency, area)
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        paint.color = set.color
        paint.strokeWidth = set.lineWidthDp * density
        canvas.drawPath(path, paint)
    }

    /** The marker at each highlighted entry, where getMarkerPosition puts it. */
    private fun drawMarkers(canvas: Canvas, data: LineData, area: RectF) {
        val marker = marker ?: return
        for (highlight in highlighted) {
            val set = data.dataSets.getOrNull(highlight.dataSetIndex) as? LineDataSet ?: continue
            val entry = set.entries.firstOrNull { it.x == highlight.x } ?: continue
            highlight.drawX = pixelX(data, entry.x, area)
            highlight.drawY = pixelY(data, entry.y, set.axisDependency, area)
            marker.refreshContent(entry, highlight)
            val position = getMarkerPosition(highlight)
            marker.draw(canvas, position[0], position[1])
        }
    }

    /** The entry drawn nearest to [touchX], over all data sets. */
    private fun nearestHighlight(touchX: Float): Highlight? {
        val data = chartData ?: return null
        val area = contentArea()
        var best: Highlight? = null
        var bestDistance = Float.MAX_VALUE
        data.dataSets.forEachIndexed { index, set ->
            for (i in 0 until set.entryCount) {
                val entry = set.getEntryForIndex(i)
                val distance = abs(pixelX(data, entry.x, area) - touchX)
                if (distance < bestDistance) {
                    bestDistance = distance
                    best = Highlight(entry.x, index)
                }
            }
        }
        return best
    }

    private companion object {
        @Suppress("UNCHECKED_CAST")
        fun <T> asPlatformValue(value: Any?): T = value as T
    }
}
