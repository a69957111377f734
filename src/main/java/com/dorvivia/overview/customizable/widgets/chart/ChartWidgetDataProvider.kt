/*
 * Registers the chart widget type: its icon and label in the add-widget list, its serialization
 * type tag, its customization screen and a blank starting instance.
 */
package com.dorvivia.overview.customizable.widgets.chart

import com.dorvivia.overview.customizable.AddWidgetResources
import com.dorvivia.overview.customizable.R
import com.dorvivia.overview.customizable.WidgetDataProvider
import com.dorvivia.overview.customizable.customization.CustomizationFragment
import com.dorvivia.overview.customizable.recycler.WidgetData
import com.dorvivia.overview.customizable.widgets.chart.customization.ChartCustomizationFragment

object ChartWidgetDataProvider : WidgetDataProvider<ChartWidgetData> {
    override val createNewItemIconAndText = AddWidgetResources(
        iconRes = R.drawable.ic_widget_graph,
        textRes = R.string.widget_chart
    )
    /**
     * Maps the tag written in stored widgets back to ChartWidgetData, so the tag must stay equal
     * to ChartWidgetData.typeName.
     */
    override val typeAdapterConfig: Pair<Class<out WidgetData>, String> =
        ChartWidgetData::class.java to ChartWidgetData.typeName

    override fun createCustomizationFragment(): CustomizationFragment<ChartWidgetData> {
        return ChartCustomizationFragment()
    }

    /**
     * Every other field keeps its default, and with null criteria fetchData leaves the widget
     * unchanged until criteria are set.
     */
    override fun createEmptyWidgetData(): ChartWidgetData {
        return ChartWidgetData(
            criteria = null,
            widgetId = null
        )
    }

}
