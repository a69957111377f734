/*
 * Builds the chart widget's view: a vertical LinearLayout with a DorviviaChart above a
 * RecyclerView for the legend, put inside the container's content frame. Both children are public
 * so the view holder can resize the chart and fill the legend.
 */
package com.dorvivia.overview.customizable.widgets.chart

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.dorvivia.overview.customizable.R
import com.dorvivia.overview.customizable.recycler.WidgetContainer
import com.dorvivia.overview.sharedUi.chart.DorviviaChart
import com.dorvivia.overview.sharedUi.helpers.ResCache
import com.dorvivia.overview.sharedUi.helpers.cachedPixels

class WidgetDorviviaChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WidgetContainer(context, attrs, defStyleAttr) {

  val dorviviaChart = DorviviaChart(context)
  val columnsRecycler = RecyclerView(context)

  private val linearContainer = LinearLayout(context).apply {
    orientation = LinearLayout.VERTICAL
    context.cachedPixels(R.dimen.default_app_padding).let {
      // Example: a default padding of 20 px gives 16 px left and right, 8 px at the bottom and
      // none at the top.
      val padding = (it * 0.8).toInt()
      setPadding(padding, 0, padding, padding / 2)
    }
  }

  init {
    // Starting chart height only; ChartWidgetVH replaces these params with the chart size's height
    // on each bind.
    linearContainer.addView(
        dorviviaChart, FrameLayout.LayoutParams(MATCH_PARENT, ResCache.cachedPixels(R.dimen.dashboard_chart_height, context))
    )

    linearContainer.addView(
        columnsRecycler, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    )


    // Property initializers run before this block, so all three views already exist here.
    findViewById<FrameLayout>(R.id.content).addView(linearContainer)
  }
}
