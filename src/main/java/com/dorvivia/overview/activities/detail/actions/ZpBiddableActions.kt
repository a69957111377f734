/*
 * Changes a campaign row's bid and pauses or resumes it through the portal, then reports the
 * outcome through the action callback. Each action reads the row's external campaign id, suspends
 * on the portal call, and hands the response to a dispatcher. The dispatcher finds the matching
 * campaign in the response and builds the updated row. If there is no match or the returned bid is
 * null, it throws instead of reporting success. Restoring a default bid is not supported and
 * always reports failure.
 */
package com.dorvivia.overview.activities.detail.actions

import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.model.campaigns.ZpCampaignAdjustmentResource
import com.dorvivia.overview.model.campaigns.ZpUpdateResultResponse
import java.math.BigDecimal

class ZpBiddableActions(private val portal: DorviviaPortal) : CachedRowBiddableActions() {

    /**
     * Success carries the bid the server returned, not the amount that was requested, so the row
     * shows what the server actually stored.
     */
    private fun dispatchZpBidResponse(cachedRow: CachedRow, zpUpdateResultResponse: ZpUpdateResultResponse, actionCallback: ActionCallback) {
        val bid = findUpdatedCampaign(zpUpdateResultResponse, cachedRow).bid
                ?: throw Exception("Bid returned from server is null")
        actionCallback.actionFinishedWithSuccess(updateRowWithSuccessfulBidChange(cachedRow, bid))
    }

    /**
     * The row is updated with requestedState and not a state read from the response.
     */
    private fun dispatchZpToggleResponse(
            cachedRow: CachedRow,
            zpUpdateResultResponse: ZpUpdateResultResponse,
            requestedState: Boolean,
            actionCallback: ActionCallback) {
        // We don't actually care about state value returned in the response, but we check it only
        // to make sure the call to the server did not end up with error. An exception is thrown
        // otherwise.
        findUpdatedCampaign(zpUpdateResultResponse, cachedRow)
        actionCallback.actionFinishedWithSuccess(updateRowWithSuccessfulToggleResult(cachedRow, requestedState))
    }

    /**
     * Compares each returned campaign's id with the row's external campaign id and takes the first
     * match. A null list, an empty list or a list with no match all throw the same exception.
     */
    private fun findUpdatedCampaign(zpUpdateResultResponse: ZpUpdateResultResponse, cachedRow: CachedRow): ZpCampaignAdjustmentResource {
        return zpUpdateResultResponse
                .updatedCampaigns
                ?.firstOrNull{it.zeroparkId == cachedRow.row.biddableCampaign.externalCampaignId}
                ?: throw Exception("There is no updated campaigns in server response")
    }

    /**
     * Nothing here catches errors, so exceptions from the portal call or from dispatch reach the
     * caller instead of actionFailure.
     */
    override suspend fun changeBid(row: CachedRow, bigDecimal: BigDecimal, actionCallback: ActionCallback) {
        val externalCampaignId = findExternalCampaignId(row)
        val zpUpdateResultResponse = portal.changeZpBidAsync(externalCampaignId, bigDecimal)
        dispatchZpBidResponse(row, zpUpdateResultResponse, actionCallback)
    }

    override suspend fun restoreDefaultBid(row: CachedRow, actionCallback: ActionCallback) {
        actionCallback.actionFailure(row, Exception("ZP Campaign cannot be restored to default bid."))
    }

    override suspend fun toggleCampaign(row: CachedRow, newState: Boolean, actionCallback: ActionCallback) {
        val externalCampaignId = findExternalCampaignId(row)
        // false pauses the campaign and true resumes it. Both calls return the same response type,
        // which is checked by the same dispatcher.
        val zpUpdateResultResponse = when(newState) {
            false -> portal.pauseZpCampaignAsync(externalCampaignId)
            true -> portal.resumeZpCampaignAsync(externalCampaignId)
        }
        dispatchZpToggleResponse(row, zpUpdateResultResponse, newState, actionCallback)
    }
}
