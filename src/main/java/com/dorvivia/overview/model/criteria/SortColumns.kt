/*
 * Chooses which columns a client may sort by. It extends the base tracker set with bid-related
 * columns when the client has the DSP campaigns feature.
 */
package com.dorvivia.overview.model.criteria

import com.dorvivia.overview.model.profile.Client

object SortColumns {
    val trackerItems = listOf(
        Column.clicks,
        Column.visits,
        Column.cost,
        Column.conversions,
        Column.revenue,
        Column.roi,
        Column.profit,
        Column.groupingColumns
    )

    private val dspItems = listOf(
        Column.bid,
        Column.ecpa,
        Column.ecpc,
        Column.ecpm,
        Column.rpm
    )

    private val biddableAndTrackerItems = trackerItems + dspItems


    fun valuesForClient(client: Client): List<Column> =
            if (client.features?.contains(Client.Feature.DSP_CAMPAIGNS) == true) {
                biddableAndTrackerItems
            } else {
                trackerItems
            }
}
