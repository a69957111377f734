/*
 * Defines the fixed column sets offered for detail and list views. The private selectable and
 * custom-conversion lists are joined into the defaults, and the biddable-only columns are appended
 * after them to form the full catalogue. colorableColumns is a separate list.
 */
package com.dorvivia.overview.model.criteria

object DetailAndListColumns {

    /**
     * Both entries also appear in selectableColumns.
     */
    val colorableColumns = listOf(
            Column.roi,
            Column.profit
    )

    /**
     * Ten numbered conversion and revenue pairs, listed pair by pair.
     */
    private val customConversionColumns = listOf(
            Column.customConversions1,
            Column.customRevenue1,
            Column.customConversions2,
            Column.customRevenue2,
            Column.customConversions3,
            Column.customRevenue3,
            Column.customConversions4,
            Column.customRevenue4,
            Column.customConversions5,
            Column.customRevenue5,
            Column.customConversions6,
            Column.customRevenue6,
            Column.customConversions7,
            Column.customRevenue7,
            Column.customConversions8,
            Column.customRevenue8,
            Column.customConversions9,
            Column.customRevenue9,
            Column.customConversions10,
            Column.customRevenue10
    )
    private val selectableColumns = listOf(
            Column.revenue,
            Column.cost,
            Column.roi,
            Column.profit,
            Column.visits,
            Column.clicks,
            Column.conversions,
            Column.cpv,
            Column.ctr,
            Column.ictr,
            Column.cv,
            Column.cr,
            Column.epv,
            Column.epc,
            Column.cpa,
            Column.cpc,
            Column.cpm,
            Column.advertiserCost,
            Column.bids,
            Column.ap,
            Column.impressions,
            Column.internalBids,
            Column.winRate,
            Column.errors
    )
    val biddableOnlyColumns = listOf(
            Column.dailyBudget,
            Column.totalBudget,
            Column.ecpa,
            Column.ecpc,
            Column.ecpm,
            Column.rpm
    )
    /**
     * Selectable columns come first, then the custom ones, for 24 + 20 = 44 entries.
     */
    private val nonBiddableDefaults = selectableColumns + customConversionColumns


    /**
     * Biddable-only columns go last, giving 50 entries in a fixed order. The + operator builds a
     * new list, so the source lists stay unchanged.
     */
    val allAvailableColumns = nonBiddableDefaults + biddableOnlyColumns
}
