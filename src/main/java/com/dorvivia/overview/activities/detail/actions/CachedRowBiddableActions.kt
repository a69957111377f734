package com.dorvivia.overview.activities.detail.actions

import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.model.campaigns.Action
import com.dorvivia.overview.model.campaigns.CampaignStatus
import java.math.BigDecimal

/**
 * Strategy for the actions on a report row; BiddableActions picks the subclass from the row's
 * campaign type. Subclasses report the updated row through ActionCallback.actionFinishedWithSuccess.
 */
abstract class CachedRowBiddableActions {

    abstract suspend fun changeBid(row: CachedRow, bid: BigDecimal, callback: ActionCallback)

    abstract suspend fun restoreDefaultBid(row: CachedRow, callback: ActionCallback)

    abstract suspend fun toggleCampaign(row: CachedRow, newState: Boolean, callback: ActionCallback)

    // Falls back to the root campaign from the filters when the row has no external campaign id
    protected fun findExternalCampaignId(row: CachedRow): String {
        return row.row.biddableCampaign.externalCampaignId
            ?: row.criteria.filters.rootCampaign?.biddableCampaign?.externalCampaignId
            ?: throw Exception("Unable to perform action- externalCampaignId is null")
    }

    /**
     * A copy of the row carrying the new bid.
     */
    protected fun updateRowWithSuccessfulBidChange(row: CachedRow, bid: BigDecimal): CachedRow {
        val updatedRow = row.row.copy(biddableCampaign = row.row.biddableCampaign.copy(bid = bid))
        return row.copy(row = updatedRow)
    }

    /**
     * A copy of the row in the requested state: a running row offers PAUSE and a paused one RESUME
     * (ReportRow.isPaused reads these), and a known status becomes ACTIVE or PAUSED.
     */
    protected fun updateRowWithSuccessfulToggleResult(row: CachedRow, enabled: Boolean): CachedRow {
        val offered = if (enabled) Action.PAUSE else Action.RESUME
        val actions = row.row.actions
            ?.filterNot { it == Action.PAUSE || it == Action.RESUME }
            ?.plus(offered)
            ?: listOf(offered)
        val status = row.row.biddableCampaign.status?.let {
            if (enabled) CampaignStatus.ACTIVE else CampaignStatus.PAUSED
        }
        val updatedRow = row.row.copy(
            actions = actions,
            biddableCampaign = row.row.biddableCampaign.copy(status = status)
        )
        return row.copy(row = updatedRow)
    }
}
