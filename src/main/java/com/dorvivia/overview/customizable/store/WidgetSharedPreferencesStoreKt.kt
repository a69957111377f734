/*
 * Defines the starting widget layout: a chart followed by a totals widget, both built from the
 * same criteria.
 */
@file:JvmName("WidgetSharedPreferencesStoreKt")

package com.dorvivia.overview.customizable.store

import com.dorvivia.overview.customizable.recycler.WidgetData
import com.dorvivia.overview.customizable.widgets.chart.ChartWidgetData
import com.dorvivia.overview.customizable.widgets.totals.TotalsWidgetData
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GlobalCriteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.reports.OrderByDirection
import com.dorvivia.overview.model.reports.Visibility
import com.dorvivia.overview.model.time.StandardTimeRange
import com.dorvivia.overview.model.time.TimeRangeType

/**
 * Default global criteria: today's time range, ordered by revenue descending.
 */
private val INITIAL_GLOBAL_CRITERIA = GlobalCriteria(StandardTimeRange(TimeRangeType.Today),
        Column.revenue, OrderByDirection.desc)

/**
 * Reuses the global time range and ordering, adding a grouping by campaign and Visibility.ALL, so
 * these defaults follow any change to INITIAL_GLOBAL_CRITERIA.
 */
private val INITIAL_CRITERIA = Criteria(INITIAL_GLOBAL_CRITERIA.timeRange, INITIAL_GLOBAL_CRITERIA.orderBy, INITIAL_GLOBAL_CRITERIA.orderDirection, listOf(GroupBy.campaign), Visibility.ALL)

/**
 * Internal, so only code in this module, such as WidgetSharedPreferencesStore, can reach it.
 */
internal val initialWidgetsConfig: List<WidgetData> = listOf(
        ChartWidgetData(INITIAL_CRITERIA, 1, "Chart"),
        TotalsWidgetData(INITIAL_CRITERIA, 2, "Numbers in total")
)
