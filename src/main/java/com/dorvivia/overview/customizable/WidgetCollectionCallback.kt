/*
 * Adds, removes, updates or reorders widgets; updateWidget's index defaults to null, and
 * reordering passes the widget ids in order.
 */
package com.dorvivia.overview.customizable

import com.dorvivia.overview.customizable.recycler.WidgetData

interface WidgetCollectionCallback {
    fun addWidget(data: WidgetData)
    fun removeWidget(data: WidgetData)
    fun updateWidget(data: WidgetData, indexToUpdate: Int? = null)
    fun updateWidgetsOrder(ids: List<Long>)
}
