/*
 * Abstracts reading and replacing the stored list of widgets.
 */
package com.dorvivia.overview.customizable.store

import com.dorvivia.overview.customizable.recycler.WidgetData

interface WidgetStore {
    var widgets: List<WidgetData>
}
