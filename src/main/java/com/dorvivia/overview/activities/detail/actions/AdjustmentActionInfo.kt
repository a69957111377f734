/*
 * Bundles what an adjustment edit needs: the campaign's external id, the paused state, the targets
 * and the current bid. Two factory overloads build it, one from a cached report row and one from a
 * cached adjustment. Both read the external id from the criteria's root campaign filter and throw
 * a plain Exception when a required value is missing.
 */
package com.dorvivia.overview.activities.detail.actions

import com.dorvivia.overview.activities.report.list.CachedAdjustment
import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.model.campaigns.DspBidAdjustmentTarget
import com.dorvivia.overview.model.criteria.GroupBy

import java.math.BigDecimal

//todo is used also for editing adjustment independent from CachedRow
data class AdjustmentActionInfo(val externalCampaignId: String, val paused: Boolean, val targets: List<DspBidAdjustmentTarget>, val currentBid: BigDecimal?){
    companion object {
        @Throws(Exception::class)
        fun fromCachedItem(cachedRow: CachedRow): AdjustmentActionInfo {
            val universalId = cachedRow.universalId
            val externalCampaignId = cachedRow.criteria.filters.rootCampaign?.biddableCampaign?.externalCampaignId
            val paused = cachedRow.row.isPaused

            // All three values are required, and a missing one throws instead of building partial
            // info.
            if (externalCampaignId == null || paused == null || universalId == null) {
                throw Exception("Unable to edit adjustment - externalCampaignId or pause or universalId state is null" + "externalCampaignId: $externalCampaignId, universalId: $universalId  paused:$paused")
            }

            val currentBid = cachedRow.row.biddableCampaign.bid
            // associate keeps the last id per filter type, and adding the primary grouping
            // overwrites any filter entry for the same grouping, e.g. filters campaign=1 and X=7
            // with primary grouping Y and universal id 42 give targets X=7 and Y=42, each keyed by
            // its camelStringRepresentation.
            val primaryGrouping = cachedRow.criteria.primaryGrouping
            // Targets from all filters except the campaign one, plus the row's own grouping
            val targets = cachedRow.criteria.filters.list
                    .filterNot { it.filter == GroupBy.campaign }
                    .associate { it.filter to it.id }
                    .plus(primaryGrouping to universalId)
                    .map { DspBidAdjustmentTarget(it.key.camelStringRepresentation, it.value) }
            return AdjustmentActionInfo(externalCampaignId, paused, targets, currentBid)
        }

        @Throws(Exception::class)
        fun fromCachedItem(cachedAdjustment: CachedAdjustment): AdjustmentActionInfo {
            val externalCampaignId = cachedAdjustment.criteria.filters.rootCampaign?.biddableCampaign?.externalCampaignId
            val paused = cachedAdjustment.adjustment.paused

            // Only the external campaign id is checked here; the paused state, targets and bid are
            // taken from the cached adjustment as they are.
            if (externalCampaignId == null) {
                throw Exception("Unable to edit adjustment - externalCampaignId or pause state is null" + "externalCampaignId: $externalCampaignId")
            }

            val currentBid = cachedAdjustment.bidValue
            val targets = cachedAdjustment.adjustment.targets
            return AdjustmentActionInfo(externalCampaignId, paused, targets, currentBid)
        }
    }
}
