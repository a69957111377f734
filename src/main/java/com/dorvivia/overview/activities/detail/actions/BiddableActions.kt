/*
 * Sends bid changes, pause/resume requests and default-bid restores for report list items to
 * handlers that act through the portal. Each public method first rejects multi-grouped items, then
 * branches on whether the item is a CachedRow or a CachedAdjustment. Any Exception raised along
 * the way is reported through the callback's actionFailure for that item and is not rethrown.
 * Adjustments go straight to CachedAdjustmentBiddableActions. Rows first pick a strategy from
 * their own campaign type or their root campaign's type, then check the row's capabilities before
 * calling actionStarted and handing over to the strategy.
 */
package com.dorvivia.overview.activities.detail.actions

import com.dorvivia.overview.activities.report.list.ActionableListItem
import com.dorvivia.overview.activities.report.list.CachedAdjustment
import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.model.campaigns.CampaignStatus
import com.dorvivia.overview.model.campaigns.CampaignType
import com.dorvivia.overview.model.campaigns.ReportRow
import java.math.BigDecimal

/**
 * Holds only the portal, which is passed into every handler created for a request, so one instance
 * can serve any number of items.
 */
class BiddableActions(val portal: DorviviaPortal) {

    suspend fun changeBid(item: ActionableListItem,
                          callback: ActionCallback,
                          bid: BigDecimal) {
        // The try covers both the grouping check and the dispatch, so a failure in either one
        // reaches the caller only as actionFailure for this item.
        try {
            failIfMultiGrouping(item)

            // If the item is neither a CachedRow nor a CachedAdjustment, nothing is dispatched and
            // no callback method is called.
            when (item) {
                is CachedRow -> CachedRowActions.changeBid(item, portal, callback, bid)
                is CachedAdjustment -> CachedAdjustmentActions.changeBid(item, portal, callback, bid)
            }
        } catch (t: Exception) {
            callback.actionFailure(item, t)
        }
    }

    suspend fun changePauseState(item: ActionableListItem,
                                 callback: ActionCallback,
                                 requestedState: Boolean) {
        try {
            failIfMultiGrouping(item)

            when (item) {
                is CachedRow -> CachedRowActions.changePauseState(item, portal, callback, requestedState)
                is CachedAdjustment -> CachedAdjustmentActions.changePauseState(item, portal, callback, requestedState)
            }
        } catch (t: Exception) {
            callback.actionFailure(item, t)
        }
    }

    suspend fun restoreDefaultBid(item: ActionableListItem,
                                  callback: ActionCallback) {
        try {
            failIfMultiGrouping(item)

            when (item) {
                is CachedRow -> CachedRowActions.restoreDefaultBid(item, portal, callback)
                is CachedAdjustment -> CachedAdjustmentActions.restoreDefaultBid(item, portal, callback)
            }
        } catch (t: Exception) {
            callback.actionFailure(item, t)
        }
    }

    /**
     * The exception thrown here is caught by the calling public method and turned into
     * actionFailure, so no portal work starts for multi-grouped items.
     */
    private fun failIfMultiGrouping(item: ActionableListItem) {
        if (item.criteria.isMultiGrouping) {
            throw Exception("Items with multi grouping are not allowed to change its state")
        }
    }

    /**
     * Each call builds a new CachedAdjustmentBiddableActions. Unlike the row path, this path makes
     * no capability check and does not call actionStarted itself.
     */
    private object CachedAdjustmentActions {
        suspend fun changeBid(adjustment: CachedAdjustment,
                              portal: DorviviaPortal,
                              callback: ActionCallback,
                              bid: BigDecimal) {
            val actions = CachedAdjustmentBiddableActions(portal)

            actions.changeBid(adjustment, bid, callback)
        }

        suspend fun changePauseState(adjustment: CachedAdjustment,
                                     portal: DorviviaPortal,
                                     callback: ActionCallback,
                                     requestedState: Boolean) {
            val actions = CachedAdjustmentBiddableActions(portal)
            actions.toggle(adjustment, requestedState, callback)
        }

        suspend fun restoreDefaultBid(adjustment: CachedAdjustment,
                                      portal: DorviviaPortal,
                                      callback: ActionCallback) {
            val actions = CachedAdjustmentBiddableActions(portal)
            actions.restoreDefaultBid(adjustment, callback)
        }
    }

    /**
     * Each entry point resolves a strategy first. A null strategy reports actionFailure and
     * returns early. Otherwise a capability check decides between actionStarted plus delegation,
     * or actionFailure.
     */
    private object CachedRowActions {
        suspend fun changeBid(row: CachedRow,
                              portal: DorviviaPortal,
                              callback: ActionCallback,
                              bid: BigDecimal) {
            val strategy = selectStrategy(row, portal)

            if (strategy == null) {
                callback.actionFailure(row, Exception("Unsupported Campaign type to switch toggle. Campaign type: ${row.row.entityType}"))
                return
            }

            changeBidValue(strategy, row, bid, callback)
        }

        private suspend fun changeBidValue(strategy: CachedRowBiddableActions, row: CachedRow, bid: BigDecimal, callback: ActionCallback) {
            // actionStarted is sent before the strategy runs, so any callbacks the strategy makes
            // later come after the start notice.
            if (row.row.isBiddable) {
                callback.actionStarted(row)
                strategy.changeBid(row, bid, callback)
            } else {
                callback.actionFailure(row, Exception("Unsupported campaign action, can't change bid. Campaign type: ${row.row.type}, Actions: ${row.row.actions}"))
            }
        }

        suspend fun changePauseState(row: CachedRow,
                                     portal: DorviviaPortal,
                                     callback: ActionCallback,
                                     requestedState: Boolean) {
            val strategy = selectStrategy(row, portal)

            if (strategy == null) {
                callback.actionFailure(row, Exception("Unsupported Campaign type to switch toggle. Campaign type: ${row.row.entityType}"))
                return
            }

            changePauseState(strategy, row, requestedState, callback)
        }

        suspend fun restoreDefaultBid(row: CachedRow,
                                      portal: DorviviaPortal,
                                      callback: ActionCallback) {
            val strategy = selectStrategy(row, portal)

            if (strategy == null) {
                callback.actionFailure(row, Exception("Unsupported Campaign type to restore default bid. Campaign type: ${row.row.entityType}"))
                return
            }

            restoreDefaultBidValue(strategy, row, callback)
        }

        private suspend fun restoreDefaultBidValue(strategy: CachedRowBiddableActions, row: CachedRow, callback: ActionCallback) {
            if (row.row.isBiddable) {
                callback.actionStarted(row)
                strategy.restoreDefaultBid(row, callback)
            } else {
                callback.actionFailure(row, Exception("Unsupported campaign action, can't change bid. Campaign type: ${row.row.type}, Actions: ${row.row.actions}"))
            }
        }

        private suspend fun changePauseState(strategy: CachedRowBiddableActions, row: CachedRow, requestedState: Boolean, callback: ActionCallback) {
            // This no-op check runs before the capability check. A request that changes nothing
            // returns silently, with neither actionStarted nor actionFailure, even on a row that
            // cannot be paused or resumed.
            if (shouldIgnorePauseStateChange(row.row, requestedState)) return
            if (row.row.isPausableOrResumable) {
                callback.actionStarted(row)
                strategy.toggleCampaign(row, requestedState, callback)
            } else {
                callback.actionFailure(row, Exception("Unsupported campaign action, can't switch toggle. Campaign type: ${row.row.type}, Actions: ${row.row.actions}"))
            }
        }

        // Decides from the campaign's current status whether the requested pause state change is skipped
        private fun shouldIgnorePauseStateChange(row: ReportRow, requestedState: Boolean) = when (row.biddableCampaign.status) {
            // For these running-like statuses, a request with requestedState true is skipped. For
            // example, ACTIVE with true returns true here and nothing happens, while ACTIVE with
            // false goes on to toggleCampaign.
            CampaignStatus.ACTIVE,
            CampaignStatus.OUT_OF_BUDGET,
            CampaignStatus.OUT_OF_DAILY_BUDGET,
            CampaignStatus.OUT_OF_CREDIT,
            CampaignStatus.DAY_PARTING,
            CampaignStatus.NO_KEYWORDS,
            CampaignStatus.NO_AD_COPIES,
            CampaignStatus.NO_COUNTRIES,
            CampaignStatus.NO_TARGETS,
            CampaignStatus.NO_CITIES,
            CampaignStatus.NO_REGIONS -> requestedState
            // These statuses skip every request, whatever the requested state.
            CampaignStatus.PENDING,
            CampaignStatus.REJECTED,
            CampaignStatus.DELETED,
            CampaignStatus.ARCHIVED,
            CampaignStatus.DRAFT,
            CampaignStatus.ERROR -> true
            // A paused campaign skips a request with false and lets a request with true through.
            // Together with the branch above, this means true asks for the running state.
            CampaignStatus.PAUSED -> !requestedState
            // A campaign with no status is treated like the blocked statuses and never toggled.
            null -> true
        }

        private fun selectStrategy(reportRow: CachedRow, portal: DorviviaPortal): CachedRowBiddableActions? {
            // The root campaign's type is consulted only when the row itself is neither DSP nor
            // ZERO_PARK. For those two types, rootType stays null.
            val rootType = if (reportRow.row.type !in listOf(CampaignType.DSP, CampaignType.ZERO_PARK))
                reportRow.criteria.filters.rootCampaign?.type
            else null


            // The branch order matters, because the root type wins over the row type. For example,
            // a non-DSP row under a DSP root gets DspAdjustmentsBiddableActions. A DSP row skips
            // the root lookup and gets DspBiddableActions. Any other row whose root type is
            // missing or unmatched gets null.
            return when {
                rootType == CampaignType.DSP -> DspAdjustmentsBiddableActions(portal)
                rootType == CampaignType.ZERO_PARK -> ZpAssocBiddableActions(portal)
                reportRow.row.type == CampaignType.DSP -> DspBiddableActions(portal)
                reportRow.row.type == CampaignType.ZERO_PARK -> ZpBiddableActions(portal)
                else -> null
            }
        }

    }
}
