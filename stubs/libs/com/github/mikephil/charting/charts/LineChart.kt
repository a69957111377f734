// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.charts.LineChart), which no registry
// here serves. A plain view: it keeps the data, axes, legend, description, marker and formatters it
// is given and draws each data set as straight lines between its entries (dashed, filled and with
// circles as the data set says), scaled to the x range of all data and the y range of its own axis.
// When touch is on, a tap highlights the nearest entry and the marker is drawn there. Axis labels,
// grid, legend and description are kept but not drawn; zoom and drag are not offered.
package com.github.mikephil.charting.charts

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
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
    private var gridBackgroundDrawn = true
    private var maxVisibleValueCount = 100
    private var pinchZoom = false
    private var doubleTapToZoom = true
    private var highlighted: Array<Highlight> = emptyArray()
    private var phaseY = 1f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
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

    fun setDrawGridBackground(enabled: Boolean) {
        gridBackgroundDrawn = enabled
    }

    fun setMaxVisibleValueCount(count: Int) {
        maxVisibleValueCount = count
    }

    fun setPinchZoom(enabled: Boolean) {
        pinchZoom = enabled
    }

    fun setDoubleTapToZoomEnabled(enabled: Boolean) {
        doubleTapToZoom = enabled
    }

    /** Grows the lines from the bottom over the duration; every easing option gives the same curve. */
    fun animateY(durationMillis: Int, easing: Easing.EasingOption) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMillis.toLong()
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                phaseY = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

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
        if (data.entryCount == 0) return
        val area = contentArea()
        data.dataSets.forEach { if (it is LineDataSet && it.entryCount > 0) drawDataSet(canvas, data, it, area) }
        drawHighlights(canvas, data)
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
        return area.bottom - share * area.height() * phaseY
    }

    private fun drawDataSet(canvas: Canvas, data: LineData, set: LineDataSet, area: RectF) {
        val path = Path()
        set.entries.forEachIndexed { i, entry ->
            val x = pixelX(data, entry.x, area)
            val y = pixelY(data, entry.y, set.axisDependency, area)
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        if (set.fillDrawn) {
            val fill = Path(path).apply {
                lineTo(pixelX(data, set.entries.last().x, area), area.bottom)
                lineTo(pixelX(data, set.entries.first().x, area), area.bottom)
                close()
            }
            paint.reset()
            paint.style = Paint.Style.FILL
            paint.color = set.fillColor
            paint.alpha = set.fillAlpha
            canvas.drawPath(fill, paint)
        }
        paint.reset()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.color = set.color
        paint.strokeWidth = set.lineWidthDp * density
        paint.pathEffect = set.dashEffect
        canvas.drawPath(path, paint)
        if (set.circlesDrawn) {
            paint.reset()
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
            paint.color = set.circlesColor
            set.entries.forEach {
                canvas.drawCircle(pixelX(data, it.x, area), pixelY(data, it.y, set.axisDependency, area), 4 * density, paint)
            }
        }
    }

    /** Highlight lines in the data set's highlight colour, then the marker, at each highlighted entry. */
    private fun drawHighlights(canvas: Canvas, data: LineData) {
        val area = contentArea()
        for (highlight in highlighted) {
            val set = data.dataSets.getOrNull(highlight.dataSetIndex) as? LineDataSet ?: continue
            val entry = set.entries.firstOrNull { it.x == highlight.x } ?: continue
            highlight.drawX = pixelX(data, entry.x, area)
            highlight.drawY = pixelY(data, entry.y, set.axisDependency, area)
            paint.reset()
            paint.style = Paint.Style.STROKE
            paint.color = set.highLightColor
            paint.strokeWidth = density
            canvas.drawLine(highlight.drawX, area.top, highlight.drawX, area.bottom, paint)
            if (set.horizontalHighlightDrawn) {
                canvas.drawLine(area.left, highlight.drawY, area.right, highlight.drawY, paint)
            }
            marker?.let {
                it.refreshContent(entry, highlight)
                val position = getMarkerPosition(highlight)
                it.draw(canvas, position[0], position[1])
            }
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
                    best = Highlight(entry.x, entry.y, index)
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
