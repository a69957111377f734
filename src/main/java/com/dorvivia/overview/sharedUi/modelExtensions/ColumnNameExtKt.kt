/*
 * Gives each Column a string resource for its display label and resolves that label through a
 * Context. getName relies on nameResId, so the label shown for any column comes from the when
 * below. Several columns share a label: all ten custom revenue columns use the revenue string, and
 * groupingColumns uses the campaign-name string. Any column not listed falls back to a default
 * label instead of failing.
 */
package com.dorvivia.overview.sharedUi.modelExtensions

import android.content.Context
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.sharedUi.R

fun Column.getName(context: Context): String {
    // The text is resolved against the context's current resources; for example, Column.cpc gives
    // the text of column_cpc.
    return context.getString(nameResId)
}

/**
 * Unmatched columns, including any new ones, get column_name_default, so a missing mapping shows
 * up as a generic label rather than an error.
 */
val Column.nameResId: Int
    get() = when (this) {
        Column.campaignName -> R.string.column_campaignName
        Column.impressions -> R.string.column_impressions
        Column.internalBids -> R.string.column_internal_bids
        Column.visits -> R.string.column_visits
        Column.clicks -> R.string.column_clicks
        Column.conversions -> R.string.column_conversions
        Column.revenue -> R.string.column_revenue
        Column.cost -> R.string.column_cost
        Column.profit -> R.string.column_profit
        Column.cpv -> R.string.column_cpv
        Column.ictr -> R.string.column_ictr
        Column.ctr -> R.string.column_ctr
        Column.cr -> R.string.column_cr
        Column.cv -> R.string.column_cv
        Column.roi -> R.string.column_roi
        Column.epv -> R.string.column_epv
        Column.epc -> R.string.column_epc
        Column.ap -> R.string.column_ap
        Column.errors -> R.string.column_errors
        Column.cpa -> R.string.column_cpa
        Column.cpc -> R.string.column_cpc
        Column.cpm -> R.string.column_cpm
        Column.bids -> R.string.column_bids
        Column.winRate -> R.string.column_win_rate
        // The ten custom revenue columns all show the same revenue label, so they cannot be told
        // apart by name.
        Column.customRevenue1 -> R.string.column_revenue
        Column.customRevenue2 -> R.string.column_revenue
        Column.customRevenue3 -> R.string.column_revenue
        Column.customRevenue4 -> R.string.column_revenue
        Column.customRevenue5 -> R.string.column_revenue
        Column.customRevenue6 -> R.string.column_revenue
        Column.customRevenue7 -> R.string.column_revenue
        Column.customRevenue8 -> R.string.column_revenue
        Column.customRevenue9 -> R.string.column_revenue
        Column.customRevenue10 -> R.string.column_revenue
        Column.advertiserCost -> R.string.column_adv_cost
        Column.dailyBudget -> R.string.column_daily_budget
        Column.totalBudget -> R.string.column_total_budget
        Column.ecpa -> R.string.column_ecpa
        Column.ecpc -> R.string.column_ecpc
        Column.ecpm -> R.string.column_ecpm
        Column.rpm -> R.string.column_rpm
        // Grouping columns are labelled like the campaign name.
        Column.groupingColumns -> R.string.column_campaignName
        else -> R.string.column_name_default
    }
