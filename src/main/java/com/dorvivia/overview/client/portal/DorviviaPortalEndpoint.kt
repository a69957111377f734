/*
 * Declares the Retrofit HTTP endpoints of the portal, with every path relative to the client's
 * base URL. Most methods return a Deferred, so the Retrofit instance needs a call adapter that
 * produces Deferred. getSessionCall is the only one that returns a plain Call. The report
 * endpoints take prebuilt string maps through QueryMap, which matches the maps made by
 * DorviviaPortal's default helpers. Campaign, Zp and DSP-adjustment actions are chosen by an
 * action path segment passed as a string.
 */
package com.dorvivia.overview.client.portal

import com.dorvivia.overview.model.StartupAgricallResponse
import com.dorvivia.overview.model.campaigns.CampaignsResponse
import com.dorvivia.overview.model.campaigns.DspBidAdjustmentsCollection
import com.dorvivia.overview.model.campaigns.DspCampaignBudgetBidResource
import com.dorvivia.overview.model.campaigns.DspCampaignCollection
import com.dorvivia.overview.model.campaigns.DspCampaignResource
import com.dorvivia.overview.model.campaigns.ItemDetailResource
import com.dorvivia.overview.model.campaigns.OffersResponse
import com.dorvivia.overview.model.campaigns.TagCollectionResource
import com.dorvivia.overview.model.campaigns.ZpAssocUpdateResource
import com.dorvivia.overview.model.campaigns.ZpAssocUpdateResult
import com.dorvivia.overview.model.campaigns.ZpCampaignRefreshRequestBody
import com.dorvivia.overview.model.campaigns.ZpCampaignResponse
import com.dorvivia.overview.model.campaigns.ZpCampaignUpdateResource
import com.dorvivia.overview.model.campaigns.ZpUpdateResultResponse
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
import com.dorvivia.overview.model.reports.TrafficSourceResource
import kotlinx.coroutines.Deferred
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface DorviviaPortalEndpoint {
    /**
     * This POSTs to auth/session, and invalidateSession sends DELETE to that same path.
     */
    @POST("auth/session")
    fun getIntegrationToken(@Body integrationTokenRequest: IntegrationTokenRequest): Deferred<IntegrationTokenResponse>

    @GET("startup")
    fun startup(): Deferred<StartupAgricallResponse>

    @GET("campaign")
    fun getCampaigns(
            @Query("fields") fields: List<String>,
            @Query("includeDeleted") includeDeleted: Boolean
    ): Deferred<CampaignsResponse>

    @GET("offer")
    fun getOffers(
            @Query("fields") fields: List<String>,
            @Query("includeDeleted") includeDeleted: Boolean
    ): Deferred<OffersResponse>

    /**
     * Combines the prebuilt map from DorviviaPortal with repeated groupBy and tags keys. If the map
     * also held those keys, both sets would be sent.
     */
    @GET("report")
    fun getReport(
            @QueryMap params: HashMap<String, String>,
            @Query("groupBy") groupedByList: List<String>,
            @Query("tags") tagList: List<String>
    ): Deferred<Report>

    /**
     * The resolution string fills the path segment, so "day" requests report/aggregated/day.
     * Retrofit URL-encodes path values unless told otherwise.
     */
    @GET("report/aggregated/{resolution}")
    fun getAggregatedReport(
            @Path("resolution") resolution: String,
            @QueryMap params: HashMap<String, String>
    ): Deferred<AggregatedReport>

    @GET("dsp-campaign")
    fun getDspCampaigns(): Deferred<DspCampaignCollection>

    @GET("dsp-campaign/{campaignId}")
    fun getDspCampaign(@Path("campaignId") campaignId: String): Deferred<DspCampaignResource>

    /**
     * Wrapping the result in Response gives the caller the status code and headers. With this
     * wrapper a non-2xx reply is returned, not thrown.
     */
    @Headers("Content-Type: application/json")
    @PUT("dsp-campaign/{campaignId}/bid")
    fun changeDspBid(
            @Path("campaignId") campaignId: String,
            @Body bidResource: DspCampaignBudgetBidResource
    ): Deferred<Response<Any>>

    /**
     * The action segment picks the operation, so "pause" posts to dsp-campaign/{id}/pause. When
     * the caller leaves out requestBody, the literal default string is handed to the body
     * converter and sent.
     */
    @POST("dsp-campaign/{campaignId}/{action}")
    fun toggleDspCampaign(
            @Path("campaignId") campaignId: String,
            @Path("action") action: String,
            @Body requestBody: String = "empty-string"
    ): Deferred<Response<Any>>

    /**
     * Shares its endpoint with getSessionCall. The two differ only in whether the result comes
     * back as a Deferred or a Call.
     */
    @POST("auth/access/session")
    fun getSession(@Body sessionRequest: SessionRequest): Deferred<SessionResponse>

    @POST("auth/access/session")
    fun getSessionCall(@Body sessionRequest: SessionRequest): Call<SessionResponse>

    @GET("profile")
    fun getProfile(): Deferred<Profile>

    @PUT("profile")
    fun putProfile(@Body request: ProfileUpdateRequest): Deferred<Profile>

    @GET("profile/preference")
    fun getPreferences(): Deferred<ProfilePreferences>

    @POST("auth/access")
    fun getAccessToken(@Body accessTokenRequest: AccessTokenRequest): Deferred<AccessTokenResponse>

    /**
     * Retrofit URL-encodes the email query value, so characters such as + or @ are escaped.
     */
    @GET("profile/mfa")
    fun getMfaState(@Query("email") email: String): Deferred<MfaState>

    @DELETE("auth/access/{id}")
    fun invalidateAccess(@Path("id") id: String): Deferred<Response<Any>>

    @GET("traffic-source/{trafficSourceId}")
    fun getTrafficSource(@Path("trafficSourceId") trafficSourceId: String): Deferred<TrafficSourceResource>

    @GET("billing/plan")
    fun getPlan(): Deferred<Billing.Subscription.Plan>

    @GET("profile/member")
    fun getMembers(): Deferred<ProfileMembers>

    @GET("billing")
    fun getBilling(): Deferred<Billing>

    /**
     * entityType is a plain String here, whereas DorviviaPortal takes an
     * ItemDetailResource.EntityType, so the caller has to convert the enum first.
     */
    @GET("tag")
    fun getTagCollection(
            @Query("tagPrefix") tagPrefix: String,
            @Query("entityType") entityType: String
    ): Deferred<TagCollectionResource>

    @GET("dictionary/timezone")
    fun getTimezones(): Deferred<TimezoneDictionaryResponse>

    /**
     * Both path segments come from the caller, so entityType "offer" with itemId "42" requests
     * offer/42. Any resource that follows this two-segment shape can be reached through this
     * method.
     */
    @GET("{entityType}/{entityId}")
    fun getItemDetail(
            @Path("entityType") entityType: String,
            @Path("entityId") itemId: String
    ): Deferred<ItemDetailResource>

    /**
     * The campaign is fetched with a POST that carries a JSON request body, not with a GET.
     */
    @Headers("Content-Type: application/json")
    @POST("zeropark/campaign")
    fun getZpCampaign(@Body request: ZpCampaignRefreshRequestBody): Deferred<ZpCampaignResponse>

    /**
     * Only the action is in the path. The campaign is identified inside the
     * ZpCampaignUpdateResource body.
     */
    @Headers("Content-Type: application/json")
    @PUT("zeropark/campaign/{action}")
    fun updateZeroparkCampaign(
            @Body request: ZpCampaignUpdateResource,
            @Path("action") action: String
    ): Deferred<ZpUpdateResultResponse>

    /**
     * The campaign, the association kind and the action all fill path segments, while the target
     * details travel in the body.
     */
    @Headers("Content-Type: application/json")
    @PUT("zeropark/campaign/{campaignId}/{assoc}/{action}")
    fun updateZeroparkAssoc(
            @Body request: ZpAssocUpdateResource,
            @Path("campaignId") campaignId: String,
            @Path("assoc") assoc: String,
            @Path("action") action: String
    ): Deferred<ZpAssocUpdateResult>

    @GET("custom-conversions")
    fun getCustomConversions(): Deferred<CustomConversionResponse>

    @DELETE("auth/session")
    fun invalidateSession(): Deferred<Response<Any>>

    /**
     * Sends the adjustments to an action sub-path. modifyDspAdjustment sends the same body type to
     * the bare adjustment path.
     */
    @Headers("Content-Type: application/json")
    @PUT("dsp-campaign/{campaignId}/adjustment/{action}")
    fun updateDspAdjustmentWithAction(
            @Path("campaignId") campaignId: String,
            @Body adjustments: DspBidAdjustmentsCollection,
            @Path("action") action: String
    ): Deferred<Response<Any>>

    @GET("dsp-campaign/{campaignId}/adjustment")
    fun getDspAdjustments(@Path("campaignId") campaignId: String): Deferred<DspBidAdjustmentsCollection>

    @Headers("Content-Type: application/json")
    @PUT("dsp-campaign/{campaignId}/adjustment")
    fun modifyDspAdjustment(
            @Path("campaignId") campaignId: String,
            @Body adjustments: DspBidAdjustmentsCollection
    ): Deferred<Response<Any>>

    /**
     * The enum is turned into the query value by Retrofit's string conversion, which by default
     * uses its toString().
     */
    @GET("payment/balance")
    fun getAccountBalance(@Query("subAccount") subAccount: AccountBalance.SubAccount): Deferred<AccountBalance>
}
