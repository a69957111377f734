/*
 * Maps each chart size to a pixel height read through ResCache from its own dimension resource,
 * used when the chart view is sized on bind.
 */
package com.dorvivia.overview.customizable.widgets.chart

import android.content.Context

import com.dorvivia.overview.customizable.R
import com.dorvivia.overview.sharedUi.helpers.ResCache

fun ChartWidgetData.Size.getHeight(context: Context) = when (this) {
  ChartWidgetData.Size.SMALL -> ResCache.cachedPixels(R.dimen.size_small, context)
  ChartWidgetData.Size.MEDIUM -> ResCache.cachedPixels(R.dimen.size_medium, context)
  ChartWidgetData.Size.BIG -> ResCache.cachedPixels(R.dimen.size_big, context)
}
