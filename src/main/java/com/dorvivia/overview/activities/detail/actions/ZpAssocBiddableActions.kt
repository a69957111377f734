/*
 * Carries out bid changes, bid resets and pause or resume toggles for one report row grouped by a
 * location or network dimension, by calling the portal and folding its answer back into the row.
 * Each action first builds an AssocActionInfo from the row, then makes one portal call, then
 * passes the returned ZpAssocUpdateResult through dispatchAssocUpdateResult and hands the new row
 * to the callback as a success. Lookup or portal exceptions propagate out of the suspend function
 * and never reach the callback.
 */
package com.dorvivia.overview.activities.detail.actions

import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.model.campaigns.ZpAssoc
import com.dorvivia.overview.model.campaigns.ZpAssocUpdateResult
import com.dorvivia.overview.model.criteria.GroupBy
import java.math.BigDecimal

class ZpAssocBiddableActions(private val portal: DorviviaPortal) : CachedRowBiddableActions() {

    override suspend fun changeBid(row: CachedRow, bid: BigDecimal, callback: ActionCallback) {
        val params = AssocActionInfo.fromCachedRow(row)
        // The BigDecimal bid is sent as a Double, so any precision a double cannot hold is lost on
        // the way to the portal.
        val updatedFields = portal.changeZpAssocBid(params.externalCampaignId, params.zpAssoc, params.universalId, params.universalId, bid.toDouble())
        callback.actionFinishedWithSuccess(dispatchAssocUpdateResult(row, updatedFields))
    }

    override suspend fun restoreDefaultBid(row: CachedRow, callback: ActionCallback) {
        val params =AssocActionInfo.fromCachedRow(row)
        // A null bid restores the default bid
        val updatedFields = portal.changeZpAssocBid(params.externalCampaignId, params.zpAssoc, params.universalId, params.universalId, null)
        callback.actionFinishedWithSuccess(dispatchAssocUpdateResult(row, updatedFields))
    }

    override suspend fun toggleCampaign(row: CachedRow, toggledState: Boolean, callback: ActionCallback) {
        val params = AssocActionInfo.fromCachedRow(row)
        // A false toggledState pauses the association and a true one resumes it.
        val updatedFields = if (!toggledState) {
            portal.pauseZdAssoc(params.externalCampaignId, params.zpAssoc, params.universalId, params.universalId)
        } else {
            portal.resumeZpAssoc(params.externalCampaignId, params.zpAssoc, params.universalId, params.universalId)
        }
        callback.actionFinishedWithSuccess(dispatchAssocUpdateResult(row, updatedFields))
    }

    /**
     * Applies only the fields the portal returned, in three steps (bid, then actions, then
     * status), each non-null field replacing its counterpart in a copied row. If all three are
     * null, the original row comes back unchanged.
     */
    private fun dispatchAssocUpdateResult(row: CachedRow,
                                          result: ZpAssocUpdateResult): CachedRow {
        val updatedState: CachedRow = with(row) {
            result.bid?.let {
                val updatedRow = row.row.copy(biddableCampaign = row.row.biddableCampaign.copy(bid = it.value.toBigDecimal()))
                row.copy(updatedRow)
            } ?: row
        }
        val updatedActions: CachedRow = with(updatedState) {
            result.actions?.let {
                val updatedRow = updatedState.row.copy(actions = it)
                updatedState.copy(updatedRow)
            } ?: updatedState
        }
        return with(updatedActions) {
            result.state?.let {
                val updatedRow = updatedActions.row.copy(biddableCampaign = updatedActions.row.biddableCampaign.copy(status = it))
                updatedActions.copy(updatedRow)
            } ?: updatedActions
        }
    }

    /**
     * Holds the per-row arguments that every portal call in this class needs.
     */
    private data class AssocActionInfo(
        val universalId: String,
        val zpAssoc: ZpAssoc,
        val externalCampaignId: String
    ) {
        companion object {
            /**
             * Resolves the universal id first, then the association, then the campaign id, and
             * throws on the first one that cannot be found.
             */
            fun fromCachedRow(row: CachedRow): AssocActionInfo {
                val universalId = findUniversalId(row)
                val assoc = findZpAssocForEntity(row)
                val externalCampaignId = findExternalCampaignId(row)
                return AssocActionInfo(universalId, assoc, externalCampaignId)
            }

            // Falls back to the root campaign from the filters when the row has no external campaign id
            private fun findExternalCampaignId(it: CachedRow): String {
                return it.row.biddableCampaign.externalCampaignId
                    ?: it.criteria.filters.rootCampaign?.biddableCampaign?.externalCampaignId
                    ?: throw Exception("Unable to perform action- externalCampaignId is null")
            }

            private fun findZpAssocForEntity(it: CachedRow): ZpAssoc {
                val grouping = it.criteria.primaryGrouping
                // Only five groupings are supported. For example, a row grouped by city maps to
                // ZpAssoc.CITY, while a row grouped any other way throws, so every action fails
                // for it.
                val assoc: ZpAssoc = when (grouping) {
                    GroupBy.country -> ZpAssoc.COUNTRY
                    GroupBy.region -> ZpAssoc.REGION
                    GroupBy.city -> ZpAssoc.CITY
                    GroupBy.mobileCarrier -> ZpAssoc.MOBILE_CARRIER
                    GroupBy.isp -> ZpAssoc.ISP
                    else -> throw Exception("Unable to toggle campaign - unsupported grouping for assoc:$grouping")
                }
                return assoc
            }

            private fun findUniversalId(it: CachedRow): String {
                // A row without a universalId throws here, so the portal is never called with a
                // missing id.
                return it.row.universalId ?: throw Exception("Unable to perform action- universalId is null")
            }
        }
    }
}
