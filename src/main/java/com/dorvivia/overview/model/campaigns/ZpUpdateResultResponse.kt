/*
 * Splits an update result into ids not updated and the updated adjustment resources, both
 * nullable.
 */
package com.dorvivia.overview.model.campaigns

data class ZpUpdateResultResponse(
    val notUpdatedCampaigns: List<String>?,
    val updatedCampaigns: List<ZpCampaignAdjustmentResource>?
)
