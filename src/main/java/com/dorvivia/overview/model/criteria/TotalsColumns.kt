/*
 * Lists the fixed 21 columns available for totals, with seven core metrics first and fourteen
 * others after, in the order declared below.
 */
package com.dorvivia.overview.model.criteria

object TotalsColumns {
    val trackerItems = listOf(
        Column.profit,
        Column.cost,
        Column.revenue,
        Column.roi,
        Column.visits,
        Column.clicks,
        Column.conversions,

        Column.advertiserCost,
        Column.bids,
        Column.ap,
        Column.cpv,
        Column.cr,
        Column.ctr,
        Column.cv,
        Column.epc,
        Column.epv,
        Column.errors,
        Column.ictr,
        Column.impressions,
        Column.internalBids,
        Column.winRate

    )
}
