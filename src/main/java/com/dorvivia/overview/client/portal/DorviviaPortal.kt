/*
 * Declares the app-facing client for the portal's data: profile, session and tokens, billing,
 * reports, campaigns, offers, tags, and DSP and Zp campaign actions. Reads mostly come in pairs:
 * one returns a Deferred or Call the caller must await or execute, the other is a suspend function
 * that yields the value directly. The default methods turn report criteria into flat string query
 * maps. They read the time zone and conversion mode from reportPreferencesProvider on every call,
 * so an implementation must supply that provider before any report map is built.
 */
package com.dorvivia.overview.client.portal

import com.dorvivia.overview.model.StartupAgricallResponse
import com.dorvivia.overview.model.campaigns.CampaignsResponse
import com.dorvivia.overview.model.campaigns.DspBidAdjustmentTarget
import com.dorvivia.overview.model.campaigns.DspBidAdjustmentsCollection
import com.dorvivia.overview.model.campaigns.DspCampaignCollection
import com.dorvivia.overview.model.campaigns.DspCampaignResource
import com.dorvivia.overview.model.campaigns.ItemDetailResource
import com.dorvivia.overview.model.campaigns.OffersResponse
import com.dorvivia.overview.model.campaigns.TagCollectionResource
import com.dorvivia.overview.model.campaigns.ZpAssoc
import com.dorvivia.overview.model.campaigns.ZpAssocUpdateResult
import com.dorvivia.overview.model.campaigns.ZpCampaignResponse
import com.dorvivia.overview.model.campaigns.ZpUpdateResultResponse
import com.dorvivia.overview.model.criteria.AggregatedReportCriteria
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.profile.AccessTokenRequest
import com.dorvivia.overview.model.profile.AccessTokenResponse
import com.dorvivia.overview.model.profile.AccountBalance
import com.dorvivia.overview.model.profile.Billing
import com.dorvivia.overview.model.profile.IntegrationTokenRequest
import com.dorvivia.overview.model.profile.IntegrationTokenResponse
import com.dorvivia.overview.model.profile.MfaState
import com.dorvivia.overview.model.profile.Profile
import com.dorvivia.overview.model.profile.ProfileMembers
import com.dorvivia.overview.model.profile.ProfilePreferences
import com.dorvivia.overview.model.profile.ProfileUpdateRequest
import com.dorvivia.overview.model.profile.SessionRequest
import com.dorvivia.overview.model.profile.SessionResponse
import com.dorvivia.overview.model.profile.TimezoneDictionaryResponse
import com.dorvivia.overview.model.reports.AggregatedReport
import com.dorvivia.overview.model.reports.CustomConversionResponse
import com.dorvivia.overview.model.reports.Report
import com.dorvivia.overview.model.reports.ReportFilters
import com.dorvivia.overview.model.reports.TrafficSourceResource
import kotlinx.coroutines.Deferred
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import java.math.BigDecimal

interface DorviviaPortal {
    fun getPreferences(): Deferred<ProfilePreferences>

    suspend fun getPreferencesAsync(): ProfilePreferences

    fun getAggregatedReport(criteria: AggregatedReportCriteria): Deferred<AggregatedReport>

    suspend fun getAggregatedReportAsync(criteria: AggregatedReportCriteria): AggregatedReport

    suspend fun getAccountBalance(subAccount: AccountBalance.SubAccount): AccountBalance

    /**
     * Read freshly each time a report map is built, so reassigning the provider's timeZone changes
     * the "tz" value of every later request without rebuilding this object.
     */
    val reportPreferencesProvider: UserReportPreferencesProvider

    /**
     * Builds the query map for the aggregated report with the from/to bounds, the time zone id and
     * the conversion mode, then appends numbered filters. With two filters the map ends up holding
     * eight keys.
     */
    fun criteriaToAggregatedReportParams(criteria: AggregatedReportCriteria): HashMap<String, String> {
        // The pair from toReportPair is destructured positionally: its first element becomes
        // "from" and its second becomes "to".
        val (from, to) = criteria.range.toReportPair()
        val params = hashMapOf(
                "from" to from,
                "to" to to,
                "tz" to reportPreferencesProvider.timeZone.id,
                "conversionTimeMode" to reportPreferencesProvider.conversionTimeMode.toString()
        )
        // Filters are optional here. When they are null the map keeps only its four base keys and
        // no filterN entries are added.
        criteria.filters?.let { filters ->
            addFiltersToAttributes(filters, params)
        }
        return params
    }

    suspend fun getStartupDataAsync(): StartupAgricallResponse

    fun getStartupData(): Deferred<StartupAgricallResponse>

    suspend fun getCampaigns(): CampaignsResponse

    suspend fun getOffers(): OffersResponse

    suspend fun getTagCollection(
            tagPrefix: String,
            entityType: ItemDetailResource.EntityType
    ): TagCollectionResource

    /**
     * The offset and limit values are copied verbatim into the query by criteriaToReportParamMap.
     */
    fun getReport(criteria: Criteria, offset: Int, limit: Int): Deferred<Report>

    suspend fun getReportAsync(criteria: Criteria, offset: Int, limit: Int): Report

    /**
     * Builds the query map for the paged report. The include, sort and direction values are enum
     * names, so renaming those constants changes what goes over the wire. Offset and limit become
     * decimal strings, so offset 50 and limit 25 send "50" and "25". Numbered filters are added
     * last.
     */
    fun criteriaToReportParamMap(criteria: Criteria, offset: Int, limit: Int): HashMap<String, String> =
            with(criteria.timeRange.toReportPair()) {
                hashMapOf(
                        "filter" to criteria.filter,
                        "from" to first,
                        "to" to second,
                        "include" to criteria.visibility.name,
                        "tz" to reportPreferencesProvider.timeZone.id,
                        "sort" to criteria.orderBy.name,
                        "direction" to criteria.orderDirection.name,
                        "limit" to limit.toString(),
                        "offset" to offset.toString(),
                        "conversionTimeMode" to reportPreferencesProvider.conversionTimeMode.toString()
                ).apply {
                    // Inside with, a bare this is the filters object, so the label this@apply is
                    // needed to pass the map being built instead.
                    with(criteria.filters) {
                        addFiltersToAttributes(this, this@apply)
                    }
                }
            }

    /**
     * Adds each filter as a numbered key pair starting at 1. For a list [(A, "x"), (B, "y")] it
     * writes filter1, filter1Value, filter2 and filter2Value. An empty list adds nothing. Because
     * put replaces existing values, keys with these names that are already in the map are
     * overwritten.
     */
    fun addFiltersToAttributes(filters: ReportFilters, map: HashMap<String, String>) {
        // Each list entry is destructured into its filter and its value, so the entry type must
        // provide component1 and component2.
        filters.list.forEachIndexed { index, (filter, value) ->
            map.put("filter${index + 1}", filter.getStringRepresentation())
            map.put("filter${index + 1}Value", value)
        }
    }

    suspend fun getDspCampaignAsync(campaignId: String): DspCampaignResource

    /**
     * Although this is a suspend function, it still returns a Deferred that the caller has to
     * await to get the collection.
     */
    suspend fun getDspCampaigns(): Deferred<DspCampaignCollection>

    suspend fun changeDspBidAsync(
            campaignId: String,
            bid: BigDecimal
    ): Response<Any>

    suspend fun pauseDspCampaignAsync(campaignId: String): Response<Any>

    suspend fun resumeDspCampaignAsync(campaignId: String): Response<Any>

    /**
     * Returns a Retrofit Call instead of suspending, so it can be run with execute or enqueue
     * outside a coroutine, unlike getSessionAsync.
     */
    fun getSession(sessionRequest: SessionRequest): Call<SessionResponse>

    suspend fun getSessionAsync(sessionRequest: SessionRequest): SessionResponse

    suspend fun invalidateSessionAsync(): Response<Any>

    suspend fun getProfileAsync(): Profile

    suspend fun putProfileAsync(@Body request: ProfileUpdateRequest): Profile

    suspend fun getAccessTokenAsync(request: AccessTokenRequest): AccessTokenResponse

    suspend fun getIntegrationTokenAsync(request: IntegrationTokenRequest): IntegrationTokenResponse

    suspend fun getMfaStateAsync(email: String): MfaState

    suspend fun invalidateAccessAsync(id: String): Response<Any>

    suspend fun getTrafficSourceAsync(trafficSourceId: String): TrafficSourceResource

    suspend fun getPlanAsync(): Billing.Subscription.Plan

    suspend fun getMembersAsync(): List<ProfileMembers.Member>

    suspend fun getBillingAsync(): Billing

    suspend fun getTimezonesAsync(): List<TimezoneDictionaryResponse.TimezoneElement>

    suspend fun getItemAsync(groupBy: GroupBy, entityId: String): ItemDetailResource

    suspend fun getZpCampaignAsync(campaignId: String): ZpCampaignResponse

    /**
     * A single association is identified by the campaign id, the ZpAssoc kind, the association id
     * and the target id. The bid is nullable.
     */
    @Suppress("LongParameterList")
    suspend fun changeZpAssocBid(
            campaignId: String,
            campaignAssoc: ZpAssoc,
            assocId: String,
            targetId: String,
            bid: Double?
    ): ZpAssocUpdateResult

    @Suppress("LongParameterList")
    suspend fun pauseZdAssoc(
            campaignId: String,
            campaignAssoc: ZpAssoc,
            assocId: String,
            targetId: String
    ): ZpAssocUpdateResult

    @Suppress("LongParameterList")
    suspend fun resumeZpAssoc(
            campaignId: String,
            campaignAssoc: ZpAssoc,
            assocId: String,
            targetId: String
    ): ZpAssocUpdateResult

    suspend fun getCustomConversionsAsync(): CustomConversionResponse

    suspend fun changeZpBidAsync(
            campaignId: String,
            bid: BigDecimal
    ): ZpUpdateResultResponse

    suspend fun pauseZpCampaignAsync(campaignId: String): ZpUpdateResultResponse

    suspend fun resumeZpCampaignAsync(campaignId: String): ZpUpdateResultResponse

    /**
     * Takes the same arguments as deleteDspAdjustment, including the optional base bid and the
     * pause flag.
     */
    suspend fun updateDspAdjustment(
            campaignId: String,
            adjustments: List<DspBidAdjustmentTarget>,
            baseBid: BigDecimal?,
            pause: Boolean
    ): Response<Any>

    suspend fun pauseDspAdjustment(
            campaignId: String,
            adjustments: List<DspBidAdjustmentTarget>,
            baseBid: BigDecimal?
    ): Response<Any>

    suspend fun resumeDspAdjustment(
            campaignId: String,
            adjustments: List<DspBidAdjustmentTarget>,
            baseBid: BigDecimal?
    ): Response<Any>

    suspend fun getDspAdjustments(campaignId: String): DspBidAdjustmentsCollection

    suspend fun deleteDspAdjustment(
            campaignId: String,
            adjustments: List<DspBidAdjustmentTarget>,
            baseBid: BigDecimal?,
            pause: Boolean
    ): Response<Any>
}
