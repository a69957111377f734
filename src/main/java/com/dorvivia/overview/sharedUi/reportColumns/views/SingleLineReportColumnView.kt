/*
 * Shows a report column as one row that reads label, dot separator, then bold value, with a small
 * fixed-size chart overlaid at the trailing edge that starts invisible. The base class's title and
 * value resolve to the private label and value TextViews, so its setLabel, setValue and saved
 * state all act on this row.
 */
package com.dorvivia.overview.sharedUi.reportColumns.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.chart.SimpleChart
import com.dorvivia.overview.sharedUi.helpers.ResCache
import com.dorvivia.overview.sharedUi.helpers.cachedPixels

class SingleLineReportColumnView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseReportColumnView(context, attrs, defStyleAttr) {

    override val dorviviaChart = SimpleChart(context).apply {
        layoutParams = FrameLayout.LayoutParams(
            context.cachedPixels(R.dimen.totals_item_chart_width),
            context.cachedPixels(R.dimen.totals_item_chart_height)
        )
            .apply {
                gravity = Gravity.CENTER_VERTICAL or Gravity.END
            }
        // INVISIBLE keeps the chart hidden until a caller shows it; inside a FrameLayout it
        // overlaps the text row instead of pushing it aside.
        visibility = INVISIBLE
    }
    private val labelTv = TextView(context).apply {
        setTextAppearance(context, R.style.text_default_label)
        ellipsize = TextUtils.TruncateAt.END
        // Long labels wrap to at most two lines and are then cut with an ellipsis at the end.
        maxLines = 2
    }
    private val dotTv = TextView(context).apply {
        maxLines = 1
        setTextAppearance(context, R.style.text_default_label)
        text = "  •  "
    }
    private val valueTv = TextView(context).apply {
        maxLines = 1
        setTextAppearance(context, R.style.text_default_bold)
    }
    private val linearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        this.addView(labelTv)
        this.addView(dotTv)
        this.addView(valueTv)
    }
    override val title: TextView
        get() = labelTv
    override val value: TextView
        get() = valueTv

    init {
        // These are added after the base class's icon row, so the text row and chart are drawn
        // above it.
        addView(linearLayout)
        addView(dorviviaChart)
        // The column fills its parent's width and takes its height from its content plus the
        // vertical padding set below.
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL)
        val verticalPadding = ResCache.cachedPixels(R.dimen.totals_item_space, context)
        val horizontalPadding = ResCache.cachedPixels(R.dimen.default_app_padding, context)
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        this.layoutParams = layoutParams
        foregroundGravity = Gravity.CENTER
        setBackgroundResource(R.drawable.total_cell_background)
    }
}
