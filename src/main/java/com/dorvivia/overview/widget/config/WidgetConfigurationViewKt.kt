/*
 * Holds the six widget columns, in the same order as the checkbox map the display's init builds.
 */
@file:JvmName("WidgetConfigurationViewKt")

package com.dorvivia.overview.widget.config

import com.dorvivia.overview.model.criteria.Column

val WIGDET_COLUMNS = listOf(Column.visits,
        Column.clicks,
        Column.conversions,
        Column.revenue,
        Column.cost,
        Column.profit)
