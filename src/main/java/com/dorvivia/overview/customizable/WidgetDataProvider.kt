/*
 * Describes one kind of widget: pairs a data class with a string, builds empty data, supplies the
 * icon and label for its add button, and creates its customization fragment.
 */
package com.dorvivia.overview.customizable

import com.dorvivia.overview.customizable.customization.CustomizationFragment
import com.dorvivia.overview.customizable.recycler.WidgetData

interface WidgetDataProvider<out T : WidgetData> {
    val typeAdapterConfig: Pair<Class<out WidgetData>, String>
    fun createEmptyWidgetData(): T
    val createNewItemIconAndText: AddWidgetResources
    fun createCustomizationFragment(): CustomizationFragment<out WidgetData>
}
