/*
 * Implements DorviviaPortal by passing each call on to DorviviaPortalEndpoint, after turning
 * domain arguments into the bodies, path values and parameter maps the endpoint takes. The
 * non-suspending methods return the endpoint's pending result unchanged. The suspend methods await
 * that result and hand back its value, or in a few cases one field of it. Every campaign,
 * association and adjustment action is named by an Action constant's name lowercased, so renaming
 * a constant changes the value sent. The class holds no state beyond the endpoint and the
 * preferences provider, and its methods can be called in any order.
 */
package com.dorvivia.overview.client.portal

import com.dorvivia.overview.model.campaigns.Action
import com.dorvivia.overview.model.campaigns.DspBidAdjustment
import com.dorvivia.overview.model.campaigns.DspBidAdjustmentTarget
import com.dorvivia.overview.model.campaigns.DspBidAdjustmentsCollection
import com.dorvivia.overview.model.campaigns.DspCampaignBudgetBidResource
import com.dorvivia.overview.model.campaigns.ItemDetailResource
import com.dorvivia.overview.model.campaigns.ZpAssoc
import com.dorvivia.overview.model.campaigns.ZpAssocUpdateResource
import com.dorvivia.overview.model.campaigns.ZpAssocUpdateResult
import com.dorvivia.overview.model.campaigns.ZpCampaignRefreshRequestBody
import com.dorvivia.overview.model.campaigns.ZpCampaignUpdateResource
import com.dorvivia.overview.model.campaigns.ZpUpdateResultResponse
import com.dorvivia.overview.model.criteria.AggregatedReportCriteria
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.profile.AccessTokenRequest
import com.dorvivia.overview.model.profile.AccountBalance
import com.dorvivia.overview.model.profile.IntegrationTokenRequest
import com.dorvivia.overview.model.profile.ProfileUpdateRequest
import com.dorvivia.overview.model.profile.SessionRequest
import com.dorvivia.overview.model.reports.AggregatedReport

import java.math.BigDecimal

/**
 * reportPreferencesProvider only satisfies the interface; no method in this class reads it.
 */
class DorviviaPortalImpl(
    private val dorviviaPortalEndpoint: DorviviaPortalEndpoint,
    override val reportPreferencesProvider: UserReportPreferencesProvider
) :
    DorviviaPortal {

    /**
     * This uses the endpoint's getSessionCall, while getSessionAsync awaits a different endpoint
     * method, getSession, so the two can be changed independently.
     */
    override fun getSession(sessionRequest: SessionRequest) = dorviviaPortalEndpoint.getSessionCall(sessionRequest)

    /**
     * The resolution's paramName is sent as its own argument, separate from the map built from the
     * rest of the criteria.
     */
    override fun getAggregatedReport(criteria: AggregatedReportCriteria) = dorviviaPortalEndpoint.getAggregatedReport(
        criteria.resolution.paramName,
        criteriaToAggregatedReportParams(criteria)
    )

    /**
     * This builds the same request as getAggregatedReport and awaits it, so a change to the
     * argument building belongs in both.
     */
    override suspend fun getAggregatedReportAsync(criteria: AggregatedReportCriteria): AggregatedReport {
        return dorviviaPortalEndpoint.getAggregatedReport(
            criteria.resolution.paramName,
            criteriaToAggregatedReportParams(criteria)
        ).await()
    }

    override fun getPreferences() = dorviviaPortalEndpoint.getPreferences()

    /**
     * Each grouping contributes its own list of ids, and these are flattened in grouping order;
     * groupings with [a, b] and [c] send [a, b, c]. Tags are passed through as given.
     */
    override fun getReport(criteria: Criteria, offset: Int, limit: Int) = dorviviaPortalEndpoint.getReport(
        criteriaToReportParamMap(criteria, offset, limit),
        criteria.groupings.map { it.groupingIdsForReport }.flatten(),
        criteria.tags
    )

    override fun getStartupData() = dorviviaPortalEndpoint.startup()

    override suspend fun getSessionAsync(request: SessionRequest) = dorviviaPortalEndpoint.getSession(request).await()

    override suspend fun getAccessTokenAsync(request: AccessTokenRequest) = dorviviaPortalEndpoint
        .getAccessToken(request).await()

    override suspend fun getItemAsync(by: GroupBy, id: String) =
        dorviviaPortalEndpoint.getItemDetail(by.getStringRepresentation(), id).await()

    override suspend fun getPlanAsync() = dorviviaPortalEndpoint.getPlan().await()

    override suspend fun getBillingAsync() = dorviviaPortalEndpoint.getBilling().await()

    override suspend fun invalidateSessionAsync() = dorviviaPortalEndpoint.invalidateSession().await()

    override suspend fun invalidateAccessAsync(accessId: String) = dorviviaPortalEndpoint.invalidateAccess(accessId).await()

    override suspend fun getProfileAsync() = dorviviaPortalEndpoint.getProfile().await()

    override suspend fun putProfileAsync(request: ProfileUpdateRequest) = dorviviaPortalEndpoint.putProfile(request).await()

    /**
     * This uses the same argument building as getReport, with offset and limit going into the
     * parameter map; keep the two in step.
     */
    override suspend fun getReportAsync(criteria: Criteria, offset: Int, limit: Int) =
        dorviviaPortalEndpoint.getReport(
            criteriaToReportParamMap(criteria, offset, limit),
            criteria.groupings.map { it.groupingIdsForReport }.flatten(),
            criteria.tags
        ).await()

    override suspend fun getPreferencesAsync() = dorviviaPortalEndpoint.getPreferences().await()

    override suspend fun getIntegrationTokenAsync(request: IntegrationTokenRequest) = dorviviaPortalEndpoint
        .getIntegrationToken(request).await()

    override suspend fun getStartupDataAsync() = dorviviaPortalEndpoint.startup().await()

    /**
     * Only the timezones field of the awaited response is returned, not the whole response.
     */
    override suspend fun getTimezonesAsync() = dorviviaPortalEndpoint.getTimezones().await().timezones

    override suspend fun getCustomConversionsAsync() = dorviviaPortalEndpoint.getCustomConversions().await()

    override suspend fun getTrafficSourceAsync(id: String) = dorviviaPortalEndpoint.getTrafficSource(id).await()

    override suspend fun getAccountBalance(account: AccountBalance.SubAccount) = dorviviaPortalEndpoint
        .getAccountBalance(account).await()

    override suspend fun getDspCampaignAsync(campaignId: String) = dorviviaPortalEndpoint
        .getDspCampaign(campaignId).await()

    // Hands back the pending request; the caller awaits it.
    override suspend fun getDspCampaigns() = dorviviaPortalEndpoint
        .getDspCampaigns()

    /**
     * As with timezones, callers get only the members field of the response.
     */
    override suspend fun getMembersAsync() = dorviviaPortalEndpoint.getMembers().await().members

    /**
     * The field names id, name and tags and the false flag are fixed here, and getOffers sends the
     * same pair.
     */
    override suspend fun getCampaigns() = dorviviaPortalEndpoint.getCampaigns(listOf("id", "name", "tags"), false).await()

    override suspend fun getOffers() = dorviviaPortalEndpoint.getOffers(listOf("id", "name", "tags"), false).await()

    /**
     * The single campaign id is wrapped in a one-element list to form the refresh body.
     */
    override suspend fun getZpCampaignAsync(campaignId: String) = dorviviaPortalEndpoint
        .getZpCampaign(ZpCampaignRefreshRequestBody(listOf(campaignId))).await()

    /**
     * Unlike the other update calls, this returns the raw retrofit2.Response, so the caller reads
     * the status and body from it itself.
     */
    override suspend fun changeDspBidAsync(campaignId: String, value: BigDecimal): retrofit2.Response<Any>
            = dorviviaPortalEndpoint
        .changeDspBid(campaignId, DspCampaignBudgetBidResource(value)).await()

    /**
     * The bid body carries the one-element id list plus maxCpc, and the action sent is "bid".
     */
    override suspend fun changeZpBidAsync(campaignId: String, maxCpc: BigDecimal): ZpUpdateResultResponse {
        val body = ZpCampaignUpdateResource(listOf(campaignId), maxCpc)
        val action = Action.BID.name.lowercase()
        return dorviviaPortalEndpoint.updateZeroparkCampaign(body, action).await()
    }

    /**
     * The nullable value goes into the body unchanged; no default is substituted here.
     */
    override suspend fun changeZpAssocBid(
        campaignId: String,
        campaignAssoc: ZpAssoc,
        assocId: String,
        targetId: String,
        value: Double?
    ): ZpAssocUpdateResult {
        // Only the bid call passes a value into the body; pause and resume build it from the two
        // ids alone.
        val body = ZpAssocUpdateResource(assocId, targetId, value)
        // The association kind is sent lowercased as the type segment, next to the action and the
        // campaign id.
        val type = campaignAssoc.name.lowercase()
        val action = Action.BID.name.lowercase()
        return dorviviaPortalEndpoint.updateZeroparkAssoc(body, campaignId, type, action).await()
    }

    /**
     * This is the same association update as the bid call, with action "pause" and no value.
     */
    override suspend fun pauseZdAssoc(campaignId: String, campaignAssoc: ZpAssoc, assocId: String, targetId: String):
            ZpAssocUpdateResult {
        val body = ZpAssocUpdateResource(assocId, targetId)
        val type = campaignAssoc.name.lowercase()
        val action = Action.PAUSE.name.lowercase()
        return dorviviaPortalEndpoint.updateZeroparkAssoc(body, campaignId, type, action).await()
    }

    /**
     * This mirrors the pause call, with action "resume".
     */
    override suspend fun resumeZpAssoc(campaignId: String, campaignAssoc: ZpAssoc, assocId: String, targetId: String):
            ZpAssocUpdateResult {
        val body = ZpAssocUpdateResource(assocId, targetId)
        val type = campaignAssoc.name.lowercase()
        val action = Action.RESUME.name.lowercase()
        return dorviviaPortalEndpoint.updateZeroparkAssoc(body, campaignId, type, action).await()
    }

    /**
     * DSP campaigns take the action as an argument to toggleDspCampaign, alongside the campaign
     * id, rather than in a body.
     */
    override suspend fun resumeDspCampaignAsync(campaignId: String) = dorviviaPortalEndpoint
        .toggleDspCampaign(campaignId, Action.RESUME.name.lowercase()).await()

    override suspend fun pauseDspCampaignAsync(campaignId: String) = dorviviaPortalEndpoint
        .toggleDspCampaign(campaignId, Action.PAUSE.name.lowercase()).await()

    /**
     * Campaign pause and resume send only the campaign id. The bid call adds maxCpc to the same
     * body.
     */
    override suspend fun pauseZpCampaignAsync(campaignId: String): ZpUpdateResultResponse {
        val body = ZpCampaignUpdateResource(listOf(campaignId))
        val action = Action.PAUSE.name.lowercase()
        return dorviviaPortalEndpoint.updateZeroparkCampaign(body, action).await()
    }

    override suspend fun resumeZpCampaignAsync(campaignId: String): ZpUpdateResultResponse {
        val body = ZpCampaignUpdateResource(listOf(campaignId))
        val action = Action.RESUME.name.lowercase()
        return dorviviaPortalEndpoint.updateZeroparkCampaign(body, action).await()
    }

    /**
     * Resuming always sends paused = false and goes through the action-based endpoint with
     * "resume", whereas pausing uses modifyDspAdjustment without an action.
     */
    override suspend fun resumeDspAdjustment(
        campaignId: String,
        target: List<DspBidAdjustmentTarget>,
        value: BigDecimal?
    ) = dorviviaPortalEndpoint
        .updateDspAdjustmentWithAction(
            campaignId,
            prepareDspBidAdjustmentPayload(target, value?.toDouble(), paused = false),
            Action.RESUME.name.lowercase()
        ).await()

    /**
     * The caller's paused flag is sent as given. The value goes from BigDecimal to Double and back
     * to BigDecimal, so 1.10 arrives as 1.1 and null arrives as 0. Every adjustment call packs the
     * targets into a one-element collection.
     */
    override suspend fun updateDspAdjustment(
        campaignId: String,
        target: List<DspBidAdjustmentTarget>,
        value: BigDecimal?,
        paused: Boolean
    ) = dorviviaPortalEndpoint
        .modifyDspAdjustment(
            campaignId,
            prepareDspBidAdjustmentPayload(target, value?.toDouble(), paused)
        ).await()

    /**
     * Returns the campaign's adjustments as the endpoint gives them, without any mapping.
     */
    override suspend fun getDspAdjustments(campaignId: String) = dorviviaPortalEndpoint
        .getDspAdjustments(campaignId).await()

    /**
     * Delete sends the full adjustment, with its targets, value and paused flag, together with the
     * action "delete".
     */
    override suspend fun deleteDspAdjustment(
        campaignId: String,
        target: List<DspBidAdjustmentTarget>,
        value: BigDecimal?,
        paused: Boolean
    ) = dorviviaPortalEndpoint
        .updateDspAdjustmentWithAction(
            campaignId,
            prepareDspBidAdjustmentPayload(target, value?.toDouble(), paused),
            Action.DELETE.name.lowercase()
        ).await()

    /**
     * Pausing always sends paused = true through modifyDspAdjustment, the same endpoint that
     * updateDspAdjustment uses.
     */
    override suspend fun pauseDspAdjustment(
        campaignId: String,
        target: List<DspBidAdjustmentTarget>,
        value: BigDecimal?
    ) = dorviviaPortalEndpoint
        .modifyDspAdjustment(
            campaignId, prepareDspBidAdjustmentPayload(target, value?.toDouble(), paused = true)
        ).await()

    /**
     * The email is passed straight to the endpoint and the awaited result is returned as is.
     */
    override suspend fun getMfaStateAsync(email: String) = dorviviaPortalEndpoint.getMfaState(email).await()

    /**
     * The item type is sent by its exact enum name, not lowercased as the action names are.
     */
    override suspend fun getTagCollection(tagPrefix: String, itemType: ItemDetailResource.EntityType) = dorviviaPortalEndpoint
        .getTagCollection(tagPrefix, itemType.name).await()

    // A missing bid value is sent as zero.
    private fun prepareDspBidAdjustmentPayload(
        target: List<DspBidAdjustmentTarget>,
        value: Double?,
        paused: Boolean
    ) = DspBidAdjustmentsCollection(listOf(DspBidAdjustment(target, value?.toBigDecimal() ?: BigDecimal.ZERO,
        paused
    )))
}
