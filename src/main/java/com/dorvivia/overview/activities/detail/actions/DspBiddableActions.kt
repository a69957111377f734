/*
 * Performs bid changes and pause/resume on DSP campaign rows through DorviviaPortal, then turns
 * each Retrofit response into a callback result. changeBid and toggleCampaign look up the external
 * campaign id from the row and call one portal endpoint. They pass the response to
 * dispatchDspChangeBidResponse or dispatchDspToggleResponse, which the adjustments subclass reuses
 * too. Restoring a default bid is refused here without any network call.
 */
package com.dorvivia.overview.activities.detail.actions

import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.client.portal.DorviviaPortal
import java.math.BigDecimal
import retrofit2.Response

/**
 * portal is a public val so subclasses can reach the adjustment endpoints on the same client.
 */
open class DspBiddableActions(val portal: DorviviaPortal) : CachedRowBiddableActions() {

    override suspend fun changeBid(cachedItem: CachedRow, bid: BigDecimal, callback: ActionCallback) {
        val externalId = findExternalCampaignId(cachedItem)
        val response = portal.changeDspBidAsync(externalId, bid)
        dispatchDspChangeBidResponse(cachedItem, bid, callback, response)
    }

    override suspend fun restoreDefaultBid(cachedItem: CachedRow, callback: ActionCallback) {
        // Unlike a failed response in the dispatch helpers, this refusal goes to actionFailure
        // instead of being thrown.
        callback.actionFailure(cachedItem, Exception("DSP Campaign cannot be restored to default bid."))
    }

    override suspend fun toggleCampaign(cachedItem: CachedRow, enabled: Boolean, callback: ActionCallback) {
        val externalId = findExternalCampaignId(cachedItem)
        val response =
            if (!enabled) {
                portal.pauseDspCampaignAsync(externalId)
            } else {
                portal.resumeDspCampaignAsync(externalId)
            }
        dispatchDspToggleResponse(cachedItem, enabled, callback, response)
    }

    /**
     * When response.isSuccessful is false this throws and the callback is not called, so callers must
     * catch. The message carries response.code() and response.message().
     */
    @Throws(Exception::class)
    protected fun dispatchDspChangeBidResponse(cachedRow: CachedRow,
                                               bid: BigDecimal,
                                               actionCallback: ActionCallback,
                                               response: Response<*>) {
        if (!response.isSuccessful) {
            throw Exception("Server returned code ${response.code()} with error message: ${response.message()}")
        } else {
            // The row is updated with the requested bid only after the response passes the
            // response.isSuccessful check.
            actionCallback.actionFinishedWithSuccess(updateRowWithSuccessfulBidChange(cachedRow, bid))
        }
    }

    /**
     * Follows the same contract as the bid dispatch: a 404 throws "Server returned code 404 with
     * error message: …" and skips the callback. On success the row is rewritten with the new
     * enabled state before actionFinishedWithSuccess receives it.
     */
    @Throws(Exception::class)
    protected fun dispatchDspToggleResponse(cachedRow: CachedRow,
                                            enabled: Boolean,
                                            actionCallback: ActionCallback,
                                            response: Response<*>) {
        if (!response.isSuccessful) {
            throw Exception("Server returned code ${response.code()} with error message: ${response.message()}")
        } else {
            actionCallback.actionFinishedWithSuccess(updateRowWithSuccessfulToggleResult(cachedRow, enabled))
        }
    }
}
