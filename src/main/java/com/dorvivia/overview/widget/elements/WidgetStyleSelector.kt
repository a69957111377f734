/*
 * Picks the visual style of a home-screen widget from how many columns it shows and its current
 * size in dp. One column with enough room gets a background for that column and a graph with
 * history. Several columns with enough room get a white background and graph lines in each
 * column's colour. Everything else gets a values-only layout with no graph.
 */
package com.dorvivia.overview.widget.elements

import android.content.Context
import com.dorvivia.overview.R
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.widget.StoredWidgetConfiguration
import timber.log.Timber

class WidgetStyleSelector {

    fun getWidgetStyle(context: Context, config: StoredWidgetConfiguration, size: WidgetRemoteView.WidgetSize): WidgetRemoteView.WidgetStyle {
        val singleColumn = config.columns.size == 1
        // Either dimension below its limit is enough. For example, 250x120 dp counts as very small
        // because 120 < 140, even though 250 >= 210.
        val verySmallSize = size.widthDp < WIDGET_SIZE_VERY_SMALL_WIDTH || size.heightDp < WIDGET_SIZE_VERY_SMALL_HEIGHT
        // Both height limits are 140, so any widget under 140 dp high is both small and very
        // small, and only the width limits (210 vs 330) tell the two apart. For example, 300x200
        // is small but not very small.
        val smallSize = size.widthDp < WIDGET_SIZE_SMALL_WIDTH || size.heightDp < WIDGET_SIZE_SMALL_HEIGHT
        Timber.d("Size: $size")
        Timber.d("Widget style: Small: $smallSize, Very small: $verySmallSize")

        // The branches run in order. A single column only has to clear the looser very-small
        // limits, while several columns must clear the small limits. At 300x200, one column gets
        // the single-column layout, but two columns fall to the values layout.
        return when {
            singleColumn && !verySmallSize -> {
                // `singleColumn` means the list has exactly one entry, so `first()` cannot fail
                // here.
                val column = config.columns.first()
                WidgetRemoteView.WidgetStyle(
                        backgroundDrawableResId = getWidgetBackgroundResId(column),
                        graphTopOffset = context.resources.getDimension(R.dimen.widget_graph_top_offset_single).toInt(),
                        layoutResId = R.layout.widget_single_column,
                        legendColorResId = R.color.mainFontColor,
                        useColumnColorForLines = false,
                        drawHistory = true,
                        drawGraph = true)
            }
            // An empty column list also reaches this branch when the size is not small, because
            // `singleColumn` is false for it.
            !singleColumn && !smallSize -> {
                WidgetRemoteView.WidgetStyle(
                        backgroundDrawableResId = R.drawable.widget_background_white,
                        graphTopOffset = context.resources.getDimension(R.dimen.widget_graph_top_offset_multi).toInt(),
                        layoutResId = R.layout.widget_multi_column,
                        legendColorResId = R.color.darkFontColor,
                        useColumnColorForLines = true,
                        drawHistory = false,
                        drawGraph = true)
            }
            else -> {
                // This covers single-column widgets that are very small and any other widget that
                // is small. The graph offset is zero and both drawing flags are off.
                WidgetRemoteView.WidgetStyle(
                        backgroundDrawableResId = R.drawable.widget_background_value,
                        graphTopOffset = 0,
                        layoutResId = R.layout.widget_values,
                        legendColorResId = R.color.mainFontColor,
                        useColumnColorForLines = false,
                        drawHistory = false,
                        drawGraph = false)
            }
        }
    }

    /**
     * Six columns have their own background. Any other column uses the plain value background, the
     * same one the values layout uses.
     */
    private fun getWidgetBackgroundResId(column: Column): Int = when (column) {
        Column.visits -> R.drawable.widget_background_visits
        Column.clicks -> R.drawable.widget_background_clicks
        Column.conversions -> R.drawable.widget_background_conversions
        Column.revenue -> R.drawable.widget_background_revenue
        Column.cost -> R.drawable.widget_background_cost
        Column.profit -> R.drawable.widget_background_profit
        else -> R.drawable.widget_background_value
    }

    /**
     * These are dp limits. A size counts as small only when it is strictly below them.
     */
    companion object {
        private const val WIDGET_SIZE_SMALL_WIDTH = 330
        private const val WIDGET_SIZE_SMALL_HEIGHT = 140
        private const val WIDGET_SIZE_VERY_SMALL_WIDTH = 210
        private const val WIDGET_SIZE_VERY_SMALL_HEIGHT = 140
    }
}
