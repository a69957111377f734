/*
 * Describes one campaign adjustment; its ids, name, BigDecimal bid, type, state, message and
 * actions may all be null.
 */
package com.dorvivia.overview.model.campaigns

import java.math.BigDecimal

class ZpCampaignAdjustmentResource(
    val dorviviaId: String?,
    val zeroparkId: String?,
    val zeroparkName: String?,
    val bid: BigDecimal?,
    val type: CampaignType?,
    val state: CampaignStatus?,
    val message: String?,
    val actions: List<Action>?
)
