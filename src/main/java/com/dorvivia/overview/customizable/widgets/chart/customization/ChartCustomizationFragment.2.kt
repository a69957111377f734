package com.dorvivia.overview.customizable.widgets.chart.customization

import com.dorvivia.overview.customizable.R
import com.dorvivia.overview.customizable.widgets.chart.ChartWidgetData

/**
 * Exhaustive when, so a new Size value will not compile until it has a label here.
 */
val ChartWidgetData.Size.nameResId get() = when (this) {
    ChartWidgetData.Size.SMALL -> R.string.size_small
    ChartWidgetData.Size.MEDIUM -> R.string.size_medium
    ChartWidgetData.Size.BIG -> R.string.size_big

}

/**
 * Same for Legend: each value needs a display string.
 */
val ChartWidgetData.Legend.nameResId get() = when (this) {
    ChartWidgetData.Legend.STANDARD -> R.string.legend_standard
    ChartWidgetData.Legend.TOGGLES -> R.string.legend_toggles
    ChartWidgetData.Legend.NONE -> R.string.legend_none
}
