/*
 * Bundles the current and preceding aggregated reports, their date lists, per-column sums as
 * strings, the chosen columns, an optional single campaign and the widget time range.
 */
package com.dorvivia.overview.widget

import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.reports.AggregatedReport
import com.dorvivia.overview.sharedUi.campaignListDialog.EntityItem

import org.threeten.bp.ZonedDateTime

data class WidgetContent(
  val data: AggregatedReport,
  val previousData: AggregatedReport,
  val currentDates: List<ZonedDateTime>,
  val oldDates: List<ZonedDateTime>,
  val sums: Map<Column, String>,
  val columns: List<Column>,
  val singleCampaign: EntityItem?,
  val timeRange: WidgetTimeRange,
)
