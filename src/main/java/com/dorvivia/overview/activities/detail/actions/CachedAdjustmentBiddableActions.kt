/*
 * Performs bid changes, bid restores and pause/resume on a cached DSP bid adjustment through the
 * portal, reporting progress to an ActionCallback. Each public suspend method signals
 * actionStarted, reads campaign id, targets, current bid and paused flag via AdjustmentActionInfo,
 * makes one portal call, then passes the Response to a dispatch helper. On success the helper
 * reports an updated copy of the cached item; on failure it throws, so callers must catch it.
 */
package com.dorvivia.overview.activities.detail.actions

import com.dorvivia.overview.activities.report.list.CachedAdjustment
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.model.campaigns.DspBidAdjustment
import java.math.BigDecimal
import retrofit2.Response

class CachedAdjustmentBiddableActions(val portal: DorviviaPortal) {

    suspend fun changeBid(adjustment: CachedAdjustment, newBid: BigDecimal, callback: ActionCallback) {
        callback.actionStarted(adjustment)
        val basicInfo = AdjustmentActionInfo.fromCachedItem(adjustment)
        val response: Response<Any> = portal.updateDspAdjustment(
            basicInfo.externalCampaignId, basicInfo.targets, newBid, basicInfo.paused)
        // The reported copy carries newBid as its value without re-reading anything from the
        // portal.
        dispatchDspAdjustmentChangeBidResponse(adjustment, newBid, callback, response)
    }

    suspend fun restoreDefaultBid(adjustment: CachedAdjustment, callback: ActionCallback) {
        callback.actionStarted(adjustment)
        val response: Response<Any>
        val basicInfo = AdjustmentActionInfo.fromCachedItem(adjustment)
        // A paused adjustment is kept and only has its bid reset; an active one is deleted
        if (basicInfo.paused) {
            response = portal.updateDspAdjustment(
                basicInfo.externalCampaignId, basicInfo.targets, BigDecimal.ZERO, basicInfo.paused)
        } else {
            response = portal.deleteDspAdjustment(
                basicInfo.externalCampaignId, basicInfo.targets, basicInfo.currentBid, basicInfo.paused)
        }
        // Both branches report a value of zero, so the cached item shows the default bid whether
        // the adjustment was updated or deleted.
        dispatchDspAdjustmentChangeBidResponse(adjustment, BigDecimal.ZERO, callback, response)
    }

    suspend fun toggle(adjustment: CachedAdjustment, activate: Boolean, callback: ActionCallback) {
        callback.actionStarted(adjustment)
        val basicInfo = AdjustmentActionInfo.fromCachedItem(adjustment)
        val response: Response<Any> = when {
            activate -> {
                portal.resumeDspAdjustment(
                    basicInfo.externalCampaignId, basicInfo.targets, basicInfo.currentBid)
            }
            else -> {
                portal.pauseDspAdjustment(
                    basicInfo.externalCampaignId, basicInfo.targets, basicInfo.currentBid)
            }
        }
        // A true activate resumes the adjustment and a false one pauses it, each sent with the
        // unchanged current bid.
        dispatchDspAdjustmentToggleResponse(adjustment, activate, callback, response)
    }

    private fun dispatchDspAdjustmentToggleResponse(previous: CachedAdjustment, activate: Boolean, callback: ActionCallback,
                                                    response: Response<*>) {
        if (response.isSuccessful) {
            // The stored paused flag is the inverse of activate, so activate = true records paused
            // = false.
            callback.actionFinishedWithSuccess(previous.copy(adjustment = previous.adjustment.copy(paused = !activate)))
        } else {
            // A failed response skips the callback entirely, leaving the earlier actionStarted
            // without a matching finish call from this class.
            throw Exception("Server returned code ${response.code()} with error message: ${response.message()}")
        }
    }

    private fun dispatchDspAdjustmentChangeBidResponse(previous: CachedAdjustment, newBid: BigDecimal,
                                                       callback: ActionCallback, response: Response<*>) {
        if (response.isSuccessful) {
            callback.actionFinishedWithSuccess(previous.copy(adjustment = previous.adjustment.copy(value = newBid)))
        } else {
            throw Exception("Server returned code ${response.code()} with error message: ${response.message()}")
        }
    }

}
