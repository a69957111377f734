/*
 * Carries one required price as BigDecimal, giving exact decimal arithmetic.
 */
package com.dorvivia.overview.model.campaigns

import java.math.BigDecimal

data class DspCampaignBudgetBidResource(
        val price: BigDecimal
)
