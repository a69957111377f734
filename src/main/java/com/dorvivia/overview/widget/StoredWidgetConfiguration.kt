/*
 * Saved settings for one widget, keyed by widgetId. By default it shows profit for today, with no
 * single campaign chosen.
 */
package com.dorvivia.overview.widget

import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.sharedUi.campaignListDialog.EntityItem

data class StoredWidgetConfiguration(
        val widgetId: Int,
        val clientId: String?,
        val columns: List<Column> = listOf(Column.profit),
        val singleCampaign: EntityItem? = null,
        val timeRange: WidgetTimeRange = WidgetTimeRange.TODAY
)
