/*
 * Robolectric tests of the portal client's network rules against a MockWebServer: token renewal
 * after a refused call, session wipe when renewal is refused, and an unresolvable host reported as
 * NoNetworkException, plus Gson round trips and bookmark parsing. startServer installs a
 * dispatcher, points the app at the server and seeds the SessionManager with an access key and the
 * token "expired". That token is never accepted, so the first call of each network test is always
 * refused. stopServer clears the locator's mocks before shutting the server down.
 */
package com.dorvivia.overview.client

import com.beltenex.needle.ApplicationInjected
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.client.portal.gson.GsonProvider
import com.dorvivia.overview.model.NoNetworkException
import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.reports.OrderByDirection
import com.dorvivia.overview.storage.BookmarkTranslator
import com.dorvivia.overview.testing.AppTestHost
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import retrofit2.HttpException
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class ClientRulesTest {

    /**
     * One server per test instance; it records requests in arrival order, so successive
     * takeRequest calls read them in the order the client sent them.
     */
    private val server = MockWebServer()
    /**
     * A getter, so each use reads the global locator as it stands at that moment rather than a
     * value captured at construction.
     */
    private val locator get() = ApplicationInjected.globalLocator
    /** The portal of this test's server: it takes the session "renewed" and refuses any other. */
    private var renewalAllowed = true

    @Before
    fun startServer() {
        // The renewal path is checked first, so a renewal request is decided only by
        // renewalAllowed whatever its Authorization header. Any other request gets "{}" only with
        // "Bearer renewed"; a call carrying "Bearer expired" gets 401.
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.path.endsWith("auth/access/session") ->
                    if (renewalAllowed) MockResponse().setBody("""{"token":"renewed","expirationTimestamp":"","inaugural":false}""")
                    else MockResponse().setResponseCode(401)
                request.getHeader("Authorization") == "Bearer renewed" -> MockResponse().setBody("{}")
                else -> MockResponse().setResponseCode(401)
            }
        })
        server.start()
        // Retrofit requires a base URL ending in a slash, hence "/portal/".
        AppTestHost.pointAt(server.url("/portal/").toString())
        // The id and key stored here are the ones the renewal body must carry.
        locator[SessionManager::class.java].apply {
            updateAccessKey("key", "key-id")
            updateToken("expired")
        }
    }

    @After
    fun stopServer() {
        locator.clearMocks()
        server.shutdown()
    }

    @Test
    fun anExpiredTokenIsRenewedOnceWithTheStoredAccessKeyAndTheCallRepeatedWithTheChannelHeader() {
        // One portal call yields three recorded requests: the refused original, the renewal and
        // the repeat.
        runBlocking { locator[DorviviaPortal::class.java].getPreferencesAsync() }

        assertEquals("renewed", locator[SessionManager::class.java].authToken)
        val first = server.takeRequest()
        assertEquals("Bearer expired", first.getHeader("Authorization"))
        // The second request is the renewal, and its body pairs the stored id and key in this
        // exact field order.
        assertEquals("""{"accessId":"key-id","accessKey":"key"}""", server.takeRequest().body.readUtf8())
        val repeated = server.takeRequest()
        assertEquals("Bearer renewed", repeated.getHeader("Authorization"))
        // Only the presence of the channel header is checked, not its value.
        assertNotNull(repeated.getHeader("Api-Channel"))
    }

    @Test
    fun aRefusedRenewalWipesTheSessionAndHandsTheUnauthorisedAnswerBack() {
        // With the renewal refused, the original call must fail with the 401 surfaced as an
        // HttpException.
        renewalAllowed = false
        try {
            runBlocking { locator[DorviviaPortal::class.java].getPreferencesAsync() }
            fail("The call went through without a session")
        } catch (e: HttpException) {
            assertEquals(401, e.code())
        }
        // Both the token and the stored access key are expected to be gone, so no further renewal
        // can be attempted.
        val session = locator[SessionManager::class.java]
        assertNull(session.authToken)
        assertNull(session.accessKey)
    }

    @Test(expected = NoNetworkException::class)
    fun anUnreachableHostIsReportedAsNoNetwork() {
        // The subclass makes DNS throw UnknownHostException for every host, so the call fails
        // before any request reaches the server.
        val offline = object : RetrofitServiceBuilder(server.url("/portal/").toString(), locator[SessionManager::class.java],
                GsonProvider.gson, reportPreferencesProvider = locator[SessionManager::class.java]) {
            override fun decorateHttpClient(builder: OkHttpClient.Builder) {
                builder.dns { throw UnknownHostException(it) }
            }
        }
        // The unauthenticated client is chosen, so the failure cannot come from the token logic.
        // The expected NoNetworkException must come out of await.
        val endpoint = offline.build(server.url("/portal/").toString(), com.dorvivia.overview.client.portal.DorviviaPortalEndpoint::class.java,
                RetrofitServiceBuilder.UsedHttpClient.UNAUTHENTICATED)
        runBlocking { endpoint.getMfaState("someone@overview.test").await() }
    }

    @Test
    fun rowsAndDatesComeBackFromTheirJsonAsTheyWere() {
        val gson = GsonProvider.gson
        val row = ReportRow(campaignName = "Spring sale", campaignId = "c-1",
                biddableCampaign = ReportRow.BiddableCampaign(externalCampaignId = "ext-9"))
        // A JSON tree lets the test inspect where each field was written.
        val json = gson.toJsonTree(row).asJsonObject
        // the nested parts are written flat into the row's own object
        assertEquals("ext-9", json.get("externalCampaignId").asString)
        // The comparison uses ReportRow's equals, so every field it compares must survive the
        // flattening.
        assertEquals(row, gson.fromJson(json, ReportRow::class.java))

        val instant = Instant.parse("2026-03-01T10:15:30Z")
        val local = LocalDateTime.parse("2026-03-01T10:15:30")
        val zoned = ZonedDateTime.of(local, ZoneId.of("Europe/Warsaw"))
        assertEquals(instant, gson.fromJson(gson.toJson(instant), Instant::class.java))
        assertEquals(local, gson.fromJson(gson.toJson(local), LocalDateTime::class.java))
        // Only the instant is compared, so the zone need not come back as it was, only the moment.
        assertEquals(zoned.toInstant(), gson.fromJson(gson.toJson(zoned), ZonedDateTime::class.java).toInstant())
    }

    @Test
    fun bookmarksBecomeCriteria() {
        // The path lists the groupings after "report/", separated by commas. The query gives sort
        // key, direction, text filter and a numbered entity filter with its value.
        val report = BookmarkTranslator.getCriteriaFromBookmark(
                "report/campaign,offer?dateRange=last-7-days&sortKey=profit&sortDirection=asc&filter=spring&filter1=campaign&filter1Value=c-1")!!
        assertEquals(listOf(GroupBy.campaign, GroupBy.offer), report.groupings)
        assertEquals(Column.profit, report.orderBy)
        assertEquals(OrderByDirection.asc, report.orderDirection)
        assertEquals("spring", report.filter)
        assertEquals(listOf(GroupBy.campaign), report.filters.list.map { it.filter })
        // The value of filter1 ends up as the root campaign's name.
        assertEquals("c-1", report.filters.rootCampaign?.campaignName)

        val adjustments = BookmarkTranslator.getCriteriaFromBookmark("adjustments/campaign?filter1=campaign&filter1Value=c-2")!!
        // An "adjustments/" bookmark ends its groupings with bidAdjustment.
        assertEquals(GroupBy.bidAdjustment, adjustments.groupings.last())
        // an unknown filter name voids the whole bookmark, a bad sort key only falls back
        assertNull(BookmarkTranslator.getCriteriaFromBookmark("report/campaign?filter1=nothing&filter1Value=x"))
        // An unknown sortKey falls back to Column.revenue.
        assertEquals(Column.revenue, BookmarkTranslator.getCriteriaFromBookmark("report/campaign?sortKey=nothing")!!.orderBy)
        // A path prefix other than the known ones yields null.
        assertTrue(BookmarkTranslator.getCriteriaFromBookmark("elsewhere/campaign") == null)
    }
}
