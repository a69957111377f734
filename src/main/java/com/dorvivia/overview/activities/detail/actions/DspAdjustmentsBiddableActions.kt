/*
 * Applies bid and pause actions to DSP adjustment rows. Each override first rebuilds the row's
 * adjustment data with AdjustmentActionInfo.fromCachedItem. It then sends one portal request
 * carrying the external campaign id and targets, and hands the response to the parent's dispatch
 * helpers, which throw on an unsuccessful response or pass the updated row to the callback.
 */
package com.dorvivia.overview.activities.detail.actions

import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.client.portal.DorviviaPortal
import java.math.BigDecimal

class DspAdjustmentsBiddableActions(portal: DorviviaPortal) : DspBiddableActions(portal) {

    override suspend fun changeBid(cachedItem: CachedRow, bid: BigDecimal, callback: ActionCallback) {
        val data = AdjustmentActionInfo.fromCachedItem(cachedItem)
        val response = portal.updateDspAdjustment(data.externalCampaignId, data.targets, bid, data.paused)
        dispatchDspChangeBidResponse(cachedItem, bid, callback, response)
    }

    /**
     * An unpaused adjustment is deleted, while a paused one is instead updated to a zero bid with
     * its paused flag kept; either way the row is reported with bid zero.
     */
    override suspend fun restoreDefaultBid(cachedItem: CachedRow, callback: ActionCallback) {
        val data = AdjustmentActionInfo.fromCachedItem(cachedItem)
        val response =
            if (!data.paused) {
                portal.deleteDspAdjustment(data.externalCampaignId, data.targets, data.currentBid, data.paused)
            } else {
                portal.updateDspAdjustment(data.externalCampaignId, data.targets, BigDecimal.ZERO, data.paused)
            }
        dispatchDspChangeBidResponse(cachedItem, BigDecimal.ZERO, callback, response)
    }

    /**
     * Pause and resume both send the row's current bid along with the targets, so the bid value is
     * not changed by a toggle.
     */
    override suspend fun toggleCampaign(cachedItem: CachedRow, enabled: Boolean, callback: ActionCallback) {
        val data = AdjustmentActionInfo.fromCachedItem(cachedItem)
        val response =
            if (!enabled) {
                portal.pauseDspAdjustment(data.externalCampaignId, data.targets, data.currentBid)
            } else {
                portal.resumeDspAdjustment(data.externalCampaignId, data.targets, data.currentBid)
            }
        dispatchDspToggleResponse(cachedItem, enabled, callback, response)
    }
}
