/*
 * Holds everything one report column row needs to render: the column, its value and display name,
 * its selection, sort and edit flags, its chart color and its layout style. The adapter compares
 * instances by data-class equality, so a change to any field makes the row count as changed.
 */
package com.dorvivia.overview.sharedUi.reportColumns

import android.support.annotation.ColorRes
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.reports.AggregatedReport
import com.dorvivia.overview.model.reports.ReportValue

data class ReportColumnData(
        val column: Column,
        val reportValue: ReportValue<*>?,
        val reportValueName: String,
        val colorValue: Boolean = false,
        val isSelected: Boolean = true,
        val isSortColumn: Boolean = false,
        val inEditMode: Boolean = false,
        val aggregatedReport: AggregatedReport? = null,
        @ColorRes val chartSeriesColorRes: Int,
        val viewStyle: ViewStyle = ViewStyle.SINGLE_LINE,
        val distinctEvenAndOddItems: Boolean = true,
        val showChart: Boolean = true) {

    /**
     * Each constant's ordinal is used as the adapter's view type and is mapped back with values(),
     * so every constant needs a branch in onCreateViewHolder.
     */
    enum class ViewStyle {TILE, SINGLE_LINE}
}
