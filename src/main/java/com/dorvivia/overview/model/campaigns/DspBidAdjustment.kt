/*
 * Holds a required target list, BigDecimal value and paused flag; id, campaignId, currencyCode,
 * actions and modifiedAt are optional and default to null when omitted.
 */
package com.dorvivia.overview.model.campaigns

import java.math.BigDecimal

data class DspBidAdjustment(
        val targets: List<DspBidAdjustmentTarget>,
        val value: BigDecimal,
        val paused: Boolean,
        val id: String? = null,
        val campaignId: String? = null,
        val currencyCode: String? = null,
        val actions: List<Action>? = null,
        val modifiedAt: String? = null
)
