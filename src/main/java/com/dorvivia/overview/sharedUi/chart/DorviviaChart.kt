/*
 * A line chart with one fixed look, set up once when it is built. Text color and line width are
 * read from XML attributes first; then the axes, legend, description and touch are set. Callers
 * style each data set with styleDataSet and pass data and optional axis formatters to setData.
 * enableMarkerView turns touch back on and installs ChartMarkerView, which lists every
 * non-ShadowDataSet value at the touched index. getMarkerPosition and getOffset together keep that
 * marker centered vertically and clear of the right edge.
 */
package com.dorvivia.overview.sharedUi.chart

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.helpers.ResCache

open class DorviviaChart @JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0) : LineChart(context, attrs, defStyleAttr), ChartDisplay {
    /**
     * Inner class, so it can read the chart's axes, data and markerLabelMinWidth; the chart_marker
     * layout must contain the R.id.items and R.id.label views.
     */
    inner class ChartMarkerView(context: Context) : com.github.mikephil.charting.components.MarkerView(context, R.layout.chart_marker) {

        /**
         * One row per data set: a gray name with a minimum width, so the values line up in one
         * column, then the value in the data set's own color.
         */
        private fun buildLine(valueText: String, dataSet: ILineDataSet): LinearLayout {
            val layout = LinearLayout(context)
            layout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layout.orientation = LinearLayout.HORIZONTAL

            val label = TextView(layout.context)
            label.minWidth = markerLabelMinWidth
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            label.text = dataSet.label
            label.setTextColor(ResCache.cachedColor(R.color.label_light_gray, label.context))
            layout.addView(label)

            val value = TextView(layout.context)
            value.text = valueText
            value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            value.setTextColor(dataSet.color)
            layout.addView(value)
            return layout
        }

        /**
         * Centers the marker on its anchor point; a 120 by 80 px marker gets an offset of (-60,
         * -40).
         */
        override fun getOffset(): com.github.mikephil.charting.utils.MPPointF {
            return com.github.mikephil.charting.utils.MPPointF((-width / 2).toFloat(), (-height / 2).toFloat())
        }

        override fun refreshContent(entry: com.github.mikephil.charting.data.Entry, highlight: com.github.mikephil.charting.highlight.Highlight) {
            // Rows from the previous highlight are cleared first, otherwise they would pile up on
            // each refresh.
            findViewById<LinearLayout>(R.id.items).removeAllViews()
            val label = findViewById<TextView>(R.id.label)
            // The entry's x value is formatted by the x-axis formatter here and, truncated to
            // Int, used as the index into every data set below.
            label.text = xAxis.valueFormatter.getFormattedValue(entry.x, xAxis)

            val data = this@DorviviaChart.data
            // ShadowDataSet series never get a row in the marker.
            data.dataSets.asSequence()
                    .filter { it !is ShadowDataSet }
                    .forEach { dataSet ->
                        // data sets without a point at this index are skipped
                        val value = try {
                            dataSet.getEntryForIndex(entry.x.toInt())
                        } catch (ex: Exception) {
                            return@forEach
                        }

                        // Each value is formatted by the axis its data set is plotted against, so
                        // a right-axis series uses the right axis's formatter, which is
                        // "$"-prefixed unless setData replaced it.
                        val axis: AxisBase = when (dataSet.axisDependency) {
                            YAxis.AxisDependency.LEFT -> axisLeft
                            YAxis.AxisDependency.RIGHT -> axisRight
                        }
                        findViewById<LinearLayout>(R.id.items)
                                .addView(buildLine(axis.valueFormatter.getFormattedValue(value.y, axis), dataSet))
                    }
            // super is called only after the rows are filled.
            super.refreshContent(entry, highlight)
        }
    }

    /**
     * Drives line width, line color alpha and whether fill is drawn in styleDataSet.
     */
    enum class DataSetStyle {
        OUTLINE,
        FILL,
        OUTLINE_AND_FILL,
    }

    private fun setUpAxisLeft() {
        with(axisLeft) {
            // The left axis gets a ScaleValueFormatter with no prefix, while the right axis passes
            // "$".
            setValueFormatter(ScaleValueFormatter())
            setGranularityEnabled(false)
            styleAxis(this)
        }
    }

    private fun setUpAxisRight() {
        with(axisRight) {
            setValueFormatter(ScaleValueFormatter("$"))
            setGranularityEnabled(false)
            styleAxis(this)
        }
    }

    private fun setUpXAxis() {
        with(xAxis) {
            styleAxis(this)
            setPosition(XAxis.XAxisPosition.BOTTOM)
            // Granularity is on only for the x axis, so its labels keep a minimum step between
            // them.
            setLabelCount(3)
            setDrawAxisLine(true)
            setGranularityEnabled(true)
        }
    }

    private fun setUpOthers() {
        // Touch stays off until enableMarkerView turns it on.
        setTouchEnabled(false)

        legend.apply {
            setEnabled(false)
        }

        // An empty description hides the chart's default description text.
        description = Description().apply {
            setText("")
        }

        setBackgroundColor(Color.TRANSPARENT)
        setDrawGridBackground(false)
        setMaxVisibleValueCount(3)
    }

    /**
     * Reads fontTextSize and fontTextColor, so it must run only after both have been assigned.
     */
    private fun styleAxis(axis: AxisBase) {
        axis.setTypeface(typeface)
        axis.setTextSize(fontTextSize)
        axis.setTextColor(fontTextColor)

        axis.setDrawGridLines(false)
        axis.setDrawAxisLine(false)
    }

    private val typeface: Typeface by lazy {
        Typeface.create("roboto-regular", Typeface.NORMAL)
    }
    private val fontTextSize = 10f
    private val fontTextColor: Int
    private val lineWidth: Float
    /**
     * Used twice out of 255: as the fill alpha and as the line color alpha for the FILL style.
     */
    private val fillAlpha = 24
    private val markerRightSpace by lazy {
        // 60 dp; at a density of 2 this is 120 px.
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, context.resources.displayMetrics).toInt()
    }
    private val markerLabelMinWidth by lazy {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, context.resources.displayMetrics).toInt()
    }

    /**
     * This block must stay below the property declarations, because setUp* reaches styleAxis,
     * which reads fontTextSize, and fontTextColor is assigned here before those calls.
     */
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DorviviaChart, defStyleAttr, 0)
        fontTextColor = typedArray.getColor(
                R.styleable.DorviviaChart_chart_labelTextColor,
                ContextCompat.getColor(context, R.color.label))
        // The 1f default is in pixels, not dp.
        lineWidth = typedArray.getDimension(R.styleable.DorviviaChart_chart_lineWidth, 1f)
        typedArray.recycle()

        setUpAxisLeft()
        setUpAxisRight()
        setUpXAxis()
        setUpOthers()
    }

    override fun getAxisLeftVisible(): Boolean {
        return axisLeft.isEnabled
    }

    override fun setAxisLeftVisible(value: Boolean) {
        axisLeft.setEnabled(value)
    }

    override fun getAxisRightVisible(): Boolean {
        return axisRight.isEnabled
    }

    override fun setAxisRightVisible(value: Boolean) {
        axisRight.setEnabled(value)
    }

    override fun getXAxisVisible(): Boolean {
        return xAxis.isEnabled
    }

    override fun setXAxisVisible(value: Boolean) {
        xAxis.setEnabled(value)
    }

    /**
     * Besides installing the marker, this turns touch on but turns pinch zoom and double-tap zoom
     * off.
     */
    override fun enableMarkerView() {
        setTouchEnabled(true)
        marker = ChartMarkerView(context)
        setPinchZoom(false)
        setDoubleTapToZoomEnabled(false)
    }

    override fun setData(data: com.github.mikephil.charting.data.LineData, xFormatter: IAxisValueFormatter?, leftFormatter: IAxisValueFormatter?, rightFormatter: IAxisValueFormatter?, animate: Boolean) {
        // A null formatter leaves the axis's current formatter in place.
        if (xFormatter != null) {
            xAxis.setValueFormatter(xFormatter)
        }
        if (leftFormatter != null) {
            axisLeft.setValueFormatter(leftFormatter)
        }
        if (rightFormatter != null) {
            axisRight.setValueFormatter(rightFormatter)
        }
        // The animation runs only the first time data arrives, while this.data is still null.
        if (this.data == null && animate) {
            animateY(1500, com.github.mikephil.charting.animation.Easing.EasingOption.EaseInOutElastic)
        }
        // Existing highlights are cleared before the new data is set, so a marker built for the
        // old data is not shown over the new one.
        highlightValues(arrayOf())
        setData(data)
        invalidate()
    }

    override fun setLeftAxisLabelColor(@ColorRes color: Int?) {
        // Null restores the color read from the chart_labelTextColor attribute.
        axisLeft.setTextColor(if (color != null) ResCache.cachedColor(color, context) else fontTextColor)
    }

    override fun setRightAxisLabelColor(@ColorRes color: Int?) {
        axisRight.setTextColor(if (color != null) ResCache.cachedColor(color, context) else fontTextColor)
    }

    override fun styleDataSet(dataSet: com.github.mikephil.charting.data.LineDataSet, @ColorRes colorRes: Int, style: DataSetStyle, labelRes: Int?, seriesSymbol: String, dashed: Boolean) {
        // With lineWidth 2, FILL draws a 1 px line and the other styles draw a 2 px line.
        val streakWidth = when (style) {
            DataSetStyle.OUTLINE_AND_FILL -> lineWidth
            DataSetStyle.OUTLINE -> lineWidth
            DataSetStyle.FILL -> lineWidth / 2
        }

        dataSet.setLineWidth(streakWidth)
        dataSet.mode = com.github.mikephil.charting.data.LineDataSet.Mode.LINEAR
        dataSet.setDrawValues(false)

        if (dashed) {
            dataSet.enableDashedLine(20f, 20f, 0f)
        } else {
            dataSet.disableDashedLine()
        }

        // Circles are drawn only when there are 0 or 1 entries, so a lone point still shows; this
        // is decided from the entry count at styling time.
        dataSet.setDrawCircles(dataSet.entryCount <= 1)

        // The marker shows this label, so with no labelRes the row's name is blank.
        dataSet.label = if (labelRes != null) resources.getString(labelRes) ?: "" else ""

        val unselectedValueColor = ResCache.cachedColor(colorRes, context)
        dataSet.setCircleColor(unselectedValueColor)
        // Dashed lines get half alpha (128); the FILL style ignores this and uses fillAlpha.
        val alpha = if (dashed) 128 else 255
        dataSet.color = when (style) {
            DataSetStyle.FILL -> Color.argb(
                    fillAlpha, Color.red(unselectedValueColor),
                    Color.green(unselectedValueColor),
                    Color.blue(unselectedValueColor))
            DataSetStyle.OUTLINE_AND_FILL -> Color.argb(
                    alpha, Color.red(unselectedValueColor),
                    Color.green(unselectedValueColor),
                    Color.blue(unselectedValueColor))
            DataSetStyle.OUTLINE -> Color.argb(
                    alpha, Color.red(unselectedValueColor),
                    Color.green(unselectedValueColor),
                    Color.blue(unselectedValueColor))
        }
        // The fill uses the opaque base color, and its transparency comes from fillAlpha instead.
        dataSet.fillColor = unselectedValueColor
        dataSet.fillAlpha = fillAlpha
        dataSet.setDrawHorizontalHighlightIndicator(false)
        val highlightRes = R.color.colorAccentDark
        val highlightColor = ResCache.cachedColor(highlightRes, context)
        dataSet.highLightColor = highlightColor
        // Fill is drawn for FILL and OUTLINE_AND_FILL only.
        dataSet.setDrawFilled(style in listOf<DataSetStyle>(DataSetStyle.FILL, DataSetStyle.OUTLINE_AND_FILL))
    }

    override fun getMarkerPosition(highlight: com.github.mikephil.charting.highlight.Highlight): FloatArray {
        val pos = super.getMarkerPosition(highlight)
        // The y position is always half the chart height, whatever the point's value.
        pos[1] = height / 2f
        // keep the marker from running off the right edge
        if (width - pos[0] < markerRightSpace) {
            // Example: width 1080, markerRightSpace 120, x 1000 gives 80 < 120, so x becomes 960;
            // with the centering offset, the marker's center sits 120 px from the edge.
            pos[0] = width.toFloat() - markerRightSpace
        }
        return pos
    }
}
