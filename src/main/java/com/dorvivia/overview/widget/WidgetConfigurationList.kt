/*
 * Wraps every stored widget configuration as one object.
 */
package com.dorvivia.overview.widget

data class WidgetConfigurationList(
        val widgets: List<StoredWidgetConfiguration>
)
