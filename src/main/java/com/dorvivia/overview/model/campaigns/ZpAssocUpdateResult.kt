/*
 * Carries an update outcome: a bid with an auto flag and Double value, plus state, actions and
 * action data, all nullable.
 */
package com.dorvivia.overview.model.campaigns

data class ZpAssocUpdateResult(
    val bid: BidResource?,
    val state: CampaignStatus?,
    val actions: List<Action>?,
    val actionData: String?
) {
    data class BidResource(
        val autoBid: Boolean,
        val value: Double
    )
}
