/*
 * Wraps a nullable list of adjustment resources, one per campaign.
 */
package com.dorvivia.overview.model.campaigns

data class ZpCampaignResponse(val campaignAdjustments :List<ZpCampaignAdjustmentResource>?)
