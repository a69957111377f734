/*
 * Defines the view surface that the detail screen's logic drives. Event properties are lambdas
 * that the caller assigns to receive user actions, state properties switch loading indicators and
 * visibility, and methods push data such as the source row, graph, tags, bid and profit. In
 * DetailActivityDisplay, init must be called before the graph and chart methods, because it sets
 * the fields they read and wires the widgets whose events reach these lambdas. setDspBidState
 * takes the implementation's own enum, so this interface refers back to DetailActivityDisplay.
 */
package com.dorvivia.overview.activities.detail

import android.support.annotation.StringRes
import android.view.Menu
import android.view.View

import com.dorvivia.overview.activities.report.list.ActionableListItem
import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.criteria.MenuMetaCategory
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.model.reports.ReportTimeTable
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnData
import com.dorvivia.overview.views.bidEditor.ChangeBidDialogFragment

import java.math.BigDecimal

interface DetailDisplay {

    var onNavigationClick: () -> Unit

    var onDrillDownClick: () -> Unit

    var onChartColumnClick: (Column) -> Unit

    /**
     * Receives the dragged column and its final index, reported once per drag rather than at each
     * step.
     */
    var onChartColumnPositionChange: (Column, Int) -> Unit

    var onCampaignUrlClick: () -> Unit

    var onCopyCampaignUrlClick: () -> Unit

    /**
     * true when entering customize mode from the menu, false when the action mode ends.
     */
    var onCustomizeToggleClick: (Boolean) -> Unit

    var onBidEditClick: () -> Unit

    var onColumnVisibilityToggle: (Column) -> Unit

    var onRefreshClick: () -> Unit

    var onImageClick: (String, View) -> Unit

    var onGroupingClicked: (List<GroupBy>) -> Unit

    var detailsLoading: Boolean

    var graphLoading: Boolean

    var drilldownActionsVisible: Boolean

    var bidIsEditable: Boolean

    var refreshLoaderVisible: Boolean

    var imageContainerVisible: Boolean

    fun showGraph(graphData: ReportTimeTable, columns: List<Column>)

    fun init(availableChartColumns: List<Column>, customRulesVisible: Boolean)

    fun setDspBidState(state: DetailActivityDisplay.DspBidState)

    fun showAvailableGroupings(categories: List<MenuMetaCategory>, variables: List<CustomVariableResource>)

    fun toggleCustomizeMode(inCustomizeMode: Boolean)

    fun confirmCampaignUrlCopy()

    fun setSourceRow(row: CachedRow, reportColumnsData: List<ReportColumnData>, customVariables: List<CustomVariableResource>)

    fun showBidChangeDialog(actionableItem: ActionableListItem, callback: ChangeBidDialogFragment.Callback)

    fun createMenu(menu: Menu)

    fun setTitle(@StringRes title: Int)

    fun setTitle(title: String)

    /**
     * Null or empty hides the tag cloud.
     */
    fun displayTags(tags: List<String>?)

    /**
     * Null hides the bid section, and a zero bid shows a placeholder string instead of an amount.
     */
    fun displayBidValue(bid: BigDecimal?)

    /**
     * Null hides the campaign url frame.
     */
    fun setCampaignUrl(url: String?)

    /**
     * Positive and negative values show a trend icon; zero hides the profit icons.
     */
    fun setProfit(profitValue: Float)

    fun loadImage(url: String)
}
