/*
 * Shows a report column as a tile inflated from a layout resource. The base class gets its title,
 * value and chart by an id lookup in that layout on every access, with no references kept.
 */
package com.dorvivia.overview.sharedUi.reportColumns.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.chart.SimpleChart
import com.dorvivia.overview.sharedUi.helpers.ResCache

class TileReportColumnView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseReportColumnView(context, attrs, defStyleAttr) {

    override val title: TextView
        get() = findViewById(R.id.titleTv)
    override val value: TextView
        get() = findViewById(R.id.valueTv)
    override val dorviviaChart: SimpleChart
        get() = findViewById(R.id.lineChart)

    init {
        // With a null root, the inflated view's own layout_ attributes are ignored and it receives
        // this FrameLayout's default layout params.
        this.addView(View.inflate(context, R.layout.view_totals_number, null))
        setBackgroundResource(R.drawable.totals_number_view_background)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ResCache.cachedPixels(R.dimen.dashboard_item_height, context), 1f
        ).apply {
            ResCache.cachedPixels(R.dimen.half_default_app_padding, context).let {
                // The vertical margins are half the horizontal ones, using integer division; for
                // example, 9 px gives margins of 9, 4, 9, 4.
                setMargins(it, it / 2, it, it / 2)
            }
        }
        this.layoutParams = layoutParams
    }
}
