/*
 * Nested immutable data classes hold one campaign: its ids, name and status, its approval outcome,
 * and three budget amounts (bid, daily, total). Tracking and the rejection comment may be absent
 * and default to null.
 */
package com.dorvivia.overview.model.campaigns

import java.math.BigDecimal

data class DspCampaignResource(
    val id: String,
    val clientId: String,
    val name: String,
    val status: CampaignStatus,
    val approval: DspCampaignApprovalResource,
    val budget: DspCampaignBudgetResource,
    val tracking: DspCampaignTrackingResource? = null
) {
    data class DspCampaignApprovalResource(
        val status: ApprovalStatus,
        val rejectionComment: String? = null
    )

    data class DspCampaignBudgetResource(
        val bid: DspCampaignBudgetValueResource,
        val daily: DspCampaignBudgetValueResource,
        val total: DspCampaignBudgetValueResource
    ) {
        /**
         * Data class equality uses BigDecimal.equals, which also compares scale, so 1.0 and 1.00
         * make unequal resources; compare amounts with compareTo.
         */
        data class DspCampaignBudgetValueResource(
            val value: BigDecimal
        )
    }

    data class DspCampaignTrackingResource(
        val campaignId: String,
        val externalPixel: String? = null
    )
}
