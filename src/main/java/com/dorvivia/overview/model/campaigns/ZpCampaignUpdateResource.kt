/*
 * Names the campaigns to update; the bid defaults to null when omitted.
 */
package com.dorvivia.overview.model.campaigns

import java.math.BigDecimal

data class ZpCampaignUpdateResource(
    val campaignIds: List<String>,
    val bid: BigDecimal? = null
)
