/*
 * Tests the detail screen and the bid and pause actions under Robolectric, against a stub server
 * started for each test. Rows come from the portal's report for yesterday, or from a campaign
 * drilled down by one grouping, and are opened through Router the way the report list does; the
 * tests then drive views and check both the screen and what the server recorded. Actions are also
 * called directly on BiddableActions through act, whose Outcome turns a failure callback into a
 * failed test. Every read of the server's requests or model is made under the lock on server.data.
 */
package com.dorvivia.overview.activities.detail

import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.beltenex.needle.ApplicationInjected
import com.dorvivia.overview.R
import com.dorvivia.overview.Router
import com.dorvivia.overview.activities.detail.actions.ActionCallback
import com.dorvivia.overview.activities.detail.actions.BiddableActions
import com.dorvivia.overview.activities.detail.image.ImageActivity
import com.dorvivia.overview.activities.home.HomeActivity
import com.dorvivia.overview.activities.report.ReportActivity
import com.dorvivia.overview.activities.report.list.ActionableListItem
import com.dorvivia.overview.activities.report.list.CachedAdjustment
import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.reports.ReportFilter
import com.dorvivia.overview.model.reports.ReportFilters
import com.dorvivia.overview.model.time.StandardTimeRange
import com.dorvivia.overview.model.time.TimeRangeType
import com.dorvivia.overview.sharedUi.chart.DorviviaChart
import com.dorvivia.overview.storage.AppStorage
import com.dorvivia.overview.stubserver.ReportEngine
import com.dorvivia.overview.stubserver.StubPlan
import com.dorvivia.overview.stubserver.StubServer
import com.dorvivia.overview.testing.AppTestHost
import com.dorvivia.overview.views.bidEditor.ChangeBidDialogFragment
import com.github.mikephil.charting.data.LineDataSet
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal
import java.util.Objects

/** Pause/resume, change bid, restore default bid; entity detail; creative image. */
@RunWith(RobolectricTestRunner::class)
class DetailTest {

    /**
     * Started in setUp and stopped in tearDown for every test, so no test sees another's changes
     * to its data.
     */
    private lateinit var server: StubServer
    /**
     * Looked up on each access, so it resolves against whatever the global locator holds after
     * AppTestHost.start.
     */
    private val portal get() = ApplicationInjected.globalLocator[DorviviaPortal::class.java]
    private val actions get() = ApplicationInjected.globalLocator[BiddableActions::class.java]

    /** Yesterday: a whole day of statistics whatever the hour the test runs. */
    private val criteria = AppStorage.Defaults.INITIAL_CRITERIA.copy(timeRange = StandardTimeRange(TimeRangeType.Yesterday))

    @Before
    fun setUp() {
        server = AppTestHost.start()
        // A resume whose startup has no plan logs out (see HomeTest), so the owner gets a plan
        // before logging in.
        server.data.account(AppTestHost.OWNER_EMAIL).plan = StubPlan(code = "PRO", name = "Pro")
    }

    @After
    fun tearDown() = AppTestHost.stop(server)

    // ---- what the report list gives the detail screen and the actions ----------------------------

    private fun rows(criteria: Criteria): List<ReportRow> = runBlocking { portal.getReportAsync(criteria, 0, 100) }.rows

    /**
     * single throws unless yesterday's report has exactly one row of that name, so each campaign
     * name used here must occur once in the seeded data.
     */
    private fun campaignRow(name: String) = rows(criteria).single { it.campaignName == name }

    /** A campaign's rows by [grouping], as the report list's drill-down filters them. */
    private fun drilledInto(campaign: ReportRow, grouping: GroupBy) = criteria.copy(groupings = listOf(grouping),
        filters = ReportFilters(listOf(ReportFilter(GroupBy.campaign, campaign.campaignId!!, campaign.campaignName)), campaign))

    /** Opens the detail screen as the report list does, and waits until it shows the server's row and chart. */
    private fun openDetail(home: HomeActivity, item: CachedRow): DetailActivity {
        // The detail screen is started from home exactly as a tap in the report list would start
        // it.
        Router(home).openDetailActivity(item, 0)
        val detail = AppTestHost.follow(home, DetailActivity::class.java)
        // Polls until the chart has data, for up to LONG; the chart only fills once the server has
        // answered.
        AppTestHost.waitUntil(LONG) { Objects.nonNull(chart(detail).data) }
        return detail
    }

    private fun chart(detail: DetailActivity) = detail.findViewById<DorviviaChart>(R.id.chart)

    /**
     * Labels of the chart's lines in order, for example Visits then Profit for the default
     * columns.
     */
    private fun chartLines(detail: DetailActivity) = chart(detail).data.dataSets.map { it.label }

    /**
     * Sums the y values of one line; for a single day the hourly points add up to the row's total
     * for that column.
     */
    private fun chartSum(detail: DetailActivity, line: Int) =
        (chart(detail).data.dataSets[line] as LineDataSet).entries.sumOf { it.y.toDouble() }

    /**
     * Depth-first texts of every TextView below v; views that are neither TextView nor ViewGroup
     * add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Matches a TextView's whole text only, so "$ 1.200" must be one view's complete text.
     */
    private fun shows(detail: DetailActivity, text: String) = text in texts(detail.window.decorView)

    /**
     * Copied while holding server.data's monitor, so the list is not read while another holder of
     * the lock changes it.
     */
    private fun requests() = synchronized(server.data) { server.data.requests.toList() }

    /**
     * Every read of the stub's model goes through the same lock as requests.
     */
    private fun <T> serverState(read: () -> T): T = synchronized(server.data) { read() }

    /** What the report list's row callback would get: the changed item; a failure fails the test. */
    private class Outcome : ActionCallback {
        /**
         * The item of the last success; stays null if the action never reports one.
         */
        var result: ActionableListItem? = null
        override fun actionStarted(listItem: ActionableListItem) {}
        override fun actionFinishedWithSuccess(listItem: ActionableListItem) { result = listItem }
        /**
         * Throwing here fails the test at the moment the action reports failure.
         */
        override fun actionFailure(listItem: ActionableListItem, throwable: Throwable) = throw AssertionError(throwable)
    }

    /**
     * Runs the action to completion on the test thread with a fresh Outcome as its callback and
     * returns that Outcome for its result.
     */
    private fun act(block: suspend BiddableActions.(ActionCallback) -> Unit): Outcome =
        Outcome().also { runBlocking { actions.block(it) } }

    /**
     * Casts, so it only suits actions on a CachedRow; adjustment results are read from result
     * directly.
     */
    private fun Outcome.row() = (result as CachedRow).row

    // ---- entity detail --------------------------------------------------------------------------

    @Test
    fun openingARowShowsItsNumbersAndChartFromTheServersData() {
        // Logs in as the owner and returns the home screen the detail screen is opened from.
        val home = AppTestHost.logInAsOwner(server)
        val row = campaignRow("DSP - Summer Sale")
        val detail = openDetail(home, CachedRow(row, criteria))

        // the row is fetched again by its id, the chart narrowed to the campaign
        assertTrue(requests().any { it.startsWith("GET /portal/report?filter=${row.campaignId}&") })
        assertTrue(requests().any {
            it.startsWith("GET /portal/report/aggregated/hour?") && "filter1=campaign" in it && "filter1Value=${row.campaignId}" in it
        })
        assertTrue(shows(detail, "DSP - Summer Sale"))
        // The revenue appears as "$" followed by the raw value the server sent, without
        // formatting.
        assertTrue(shows(detail, "$" + row.revenue!!.rawValue))
        assertTrue(shows(detail, "https://trk.example.com/dsp-summer"))
        // The copy button puts the URL in the first item of the primary clip.
        detail.findViewById<View>(R.id.campaignUrlCopyButton).performClick()
        val clipboard = detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://trk.example.com/dsp-summer", clipboard.primaryClip!!.getItemAt(0).text.toString())
        detail.findViewById<View>(R.id.campaignUrl).performClick()
        // Tapping the URL starts an activity whose data is that URL; the shadow records it.
        assertEquals(Uri.parse("https://trk.example.com/dsp-summer"), shadowOf(detail).nextStartedActivity.data)
        assertTrue(shows(detail, "ecommerce"))
        // The bid is shown after "$ " with three decimals, the same 1.200 the bid dialog opens
        // with.
        assertTrue(shows(detail, "$ 1.200"))
        // Checked means running: pausing unchecks it in the next test.
        assertTrue(detail.findViewById<SwitchCompat>(R.id.toggle).isChecked)
        // the chart's default columns, hour by hour, add up to the row's numbers
        assertEquals(listOf("Visits", "Profit"), chartLines(detail))
        // The 0.5 tolerance absorbs rounding when the hourly points are summed as doubles.
        assertEquals(row.visits!!.value.toDouble(), chartSum(detail, 0), 0.5)
        // a campaign has custom rules, as the flags allow
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.customNotificationsFrame).visibility)
    }

    @Test
    fun theRangeColumnsAndDrillDownChangeWhatTheScreenShows() {
        val home = AppTestHost.logInAsOwner(server)
        val detail = openDetail(home, CachedRow(campaignRow("DSP - Summer Sale"), criteria))

        // a third value type (ROI, a percentage) pushes out the second one (profit, money)
        val chips = detail.findViewById<RecyclerView>(R.id.chartRecycler)
        (0 until chips.childCount).map { chips.getChildAt(it) }.single { "ROI (%)" in texts(it) }.performClick()
        // Visits keeps the first place and ROI takes the place of Profit.
        assertEquals(listOf("Visits", "ROI"), chartLines(detail))

        // the previous day: the row and its chart are fetched again for that range
        val before = requests().size
        // Counting requests first lets the wait below look only at those sent after the tap.
        detail.findViewById<View>(R.id.range_prev_button).performClick()
        AppTestHost.waitUntil(LONG) { requests().drop(before).any { it.startsWith("GET /portal/report/aggregated/") } }
        // Takes the range the screen now shows, so the expected row is fetched for the same day.
        val dayBefore = criteria.copy(timeRange = detail.state.criteria!!.timeRange)
        // Guards against a tap that changed nothing, which would let the next check pass on
        // yesterday's numbers.
        assertTrue(dayBefore.timeRange != criteria.timeRange)
        val row = rows(dayBefore).single { it.campaignName == "DSP - Summer Sale" }
        // Exact equality, so this waits until the chart has been refilled with the earlier day's
        // hours.
        AppTestHost.waitUntil(LONG) {
            chartSum(detail, 0) == row.visits!!.value.toDouble()
        }

        // customizing: every column is offered, and one tapped becomes visible
        val columns = detail.findViewById<RecyclerView>(R.id.columnsRecyclerView)
        // Keeps real labels, dropping blank texts and bullet separators, so lists compare by
        // column name.
        val labels = { texts(columns).filter { it.isNotBlank() && it.trim() != "•" } }
        // Visits is not among the row's columns before customizing.
        assertFalse("Visits" in labels())
        detail.findViewById<View>(R.id.menu_customize).performClick()
        // Conversions shows up only while customizing, when every column is offered.
        AppTestHost.waitUntil { "Conversions" in labels() }
        // Each tap toggles a column; both end up shown once the action mode is left.
        listOf("Visits", "Total budget").forEach { label ->
            (0 until columns.childCount).map { columns.getChildAt(it) }.single { label in texts(it) }.performClick()
        }
        // Leaving the action mode hides the columns that are not selected again.
        detail.findViewById<View>(R.id.actionmode_cancel).performClick()
        AppTestHost.waitUntil { "Conversions" !in labels() }
        assertTrue("Visits" in labels())
        // the DSP campaign's total budget, not its daily one
        val totalBudget = (0 until columns.childCount).map { columns.getChildAt(it) }.single { "Total budget" in texts(it) }
        // The value is the last text of the column's view, after its title.
        assertEquals("$4,000.00", texts(totalBudget).last())

        // drilling down by offers opens the report of this campaign's offers
        val groupings = detail.findViewById<RecyclerView>(R.id.drilldownRecycler)
        (0 until groupings.childCount).map { groupings.getChildAt(it) }.single { "Offers" in texts(it) }.performClick()
        // The drill-down starts ReportActivity with the grouping's name as ITEM_DRILLDOWN and
        // closes the detail screen.
        val report = shadowOf(detail).nextStartedActivity
        assertEquals(ReportActivity::class.java.name, report.component!!.className)
        assertEquals(GroupBy.offer.name, report.getStringExtra(DetailActivity.ITEM_DRILLDOWN))
        assertTrue(detail.isFinishing)
    }

    // ---- campaign actions -----------------------------------------------------------------------

    @Test
    fun aBidChangeAndAPauseOnTheDetailScreenReachTheServer() {
        val home = AppTestHost.logInAsOwner(server)
        val row = campaignRow("DSP - Summer Sale")
        // The server's record of this campaign, found by its external id; its bid and status are
        // read after each action.
        val dsp = serverState { server.data.dspCampaign(row.biddableCampaign.externalCampaignId!!)!! }
        val detail = openDetail(home, CachedRow(row, criteria))

        detail.findViewById<Button>(R.id.changeBidButton).performClick()
        // The dialog's view exists only after the fragment transaction has run, so the test waits
        // for it.
        AppTestHost.waitUntil { detail.supportFragmentManager.findFragmentByTag("ChangeBidDialogFragment")?.view != null }
        val dialog = detail.supportFragmentManager.findFragmentByTag("ChangeBidDialogFragment") as ChangeBidDialogFragment
        // The dialog opens with the current bid at three decimals.
        assertEquals("1.200", dialog.view!!.findViewById<EditText>(R.id.bidEditText).text.toString())
        dialog.view!!.findViewById<EditText>(R.id.bidEditText).setText("2.5")
        dialog.view!!.findViewById<Button>(R.id.saveBidButton).performClick()
        // The new bid appears with three decimals once the server has answered.
        AppTestHost.waitUntil(LONG) { shows(detail, "$ 2.500") }
        // BigDecimal equality depends on scale, so trailing zeros are stripped to compare 2.50 or
        // 2.500 with 2.5.
        assertEquals(BigDecimal("2.5"), serverState { dsp.bid }.stripTrailingZeros())

        // The switch is on, so this tap pauses the campaign.
        detail.findViewById<SwitchCompat>(R.id.toggle).performClick()
        AppTestHost.waitUntil(LONG) { shows(detail, detail.getString(R.string.paused)) }
        assertEquals("PAUSED", serverState { dsp.status })
        assertFalse(detail.findViewById<SwitchCompat>(R.id.toggle).isChecked)
    }

    /** A Zeropark association's default bid is its campaign's. */
    @Test
    fun restoringTheDefaultBidOnTheDetailScreenReachesTheServer() {
        val home = AppTestHost.logInAsOwner(server)
        val pops = campaignRow("Zeropark Pops - Games")
        // The pops campaign's server record, holding its own bid and its per-country associations.
        val zeropark = serverState { server.data.campaigns.single { it.id == pops.campaignId }.zeropark!! }
        val byCountry = drilledInto(pops, GroupBy.country)
        // Canada's row from the campaign drilled down by country, so the screen acts on the
        // association keyed "country:CA".
        val detail = openDetail(home, CachedRow(rows(byCountry).single { it.countryCode == "CA" }, byCountry))
        // Before restoring, the association has its own bid of 0.009.
        assertTrue(shows(detail, "$ 0.009"))

        detail.findViewById<Button>(R.id.changeBidButton).performClick()
        AppTestHost.waitUntil { detail.supportFragmentManager.findFragmentByTag("ChangeBidDialogFragment")?.view != null }
        val dialog = detail.supportFragmentManager.findFragmentByTag("ChangeBidDialogFragment") as ChangeBidDialogFragment
        dialog.view!!.findViewById<Button>(R.id.defaultBidButton).performClick()
        // After restoring, the screen shows 0.012 although the association no longer has a bid of
        // its own.
        AppTestHost.waitUntil(LONG) { shows(detail, "$ 0.012") }
        // A restored association has a null bid on the server.
        assertNull(serverState { zeropark.assocs.getValue("country:CA").bid })
    }

    @Test
    fun eachStrategyChangesTheEntityOnTheServer() {
        // Only the login is needed: every action in this test is called directly on
        // BiddableActions.
        AppTestHost.logInAsOwner(server)

        // DSP bid adjustment: a country row of a DSP campaign
        val summer = campaignRow("DSP - Summer Sale")
        val dsp = serverState { server.data.dspCampaign(summer.biddableCampaign.externalCampaignId!!)!! }
        val byCountry = drilledInto(summer, GroupBy.country)
        val germany = CachedRow(rows(byCountry).single { it.countryCode == "DE" }, byCountry)
        // Reads the server again on each call and picks the adjustment whose targets, as
        // ReportEngine.sameTargets compares them, are country DE alone.
        val germanyAdjustment = { serverState { dsp.adjustments.single { ReportEngine.sameTargets(it.targets, mapOf("countryCode" to "DE")) } } }
        // A country row's bid change becomes a bid adjustment of the campaign; the returned row
        // carries the new value as its bid.
        assertEquals(BigDecimal("1.75"), act { changeBid(germany, it, BigDecimal("1.75")) }.row().biddableCampaign.bid)
        // compareTo ignores scale, so 1.75 and 1.750 count as equal.
        assertEquals(0, germanyAdjustment().value.compareTo(BigDecimal("1.75")))
        // The flag is the wanted running state: false pauses here and true resumes further down.
        assertEquals(true, act { changePauseState(germany, it, false) }.row().isPaused)
        assertTrue(germanyAdjustment().paused)

        // Zeropark campaign
        val pops = CachedRow(campaignRow("Zeropark Pops - Games"), criteria)
        val zeropark = serverState { server.data.campaigns.single { it.id == pops.row.campaignId }.zeropark!! }
        // A campaign-level row changes the campaign's own bid, not an association's.
        assertEquals(0, act { changeBid(pops, it, BigDecimal("0.02")) }.row().biddableCampaign.bid!!.compareTo(BigDecimal("0.02")))
        assertEquals(0, serverState { zeropark.bid }.compareTo(BigDecimal("0.02")))
        assertEquals(true, act { changePauseState(pops, it, false) }.row().isPaused)
        assertEquals("PAUSED", serverState { zeropark.status })

        // Zeropark association: a country row of a Zeropark campaign
        val popsByCountry = drilledInto(pops.row, GroupBy.country)
        val canada = CachedRow(rows(popsByCountry).single { it.countryCode == "CA" }, popsByCountry)
        // Only the server's association bid is checked after this change, not the returned row.
        act { changeBid(canada, it, BigDecimal("0.015")) }
        assertEquals(0, serverState { zeropark.assocs.getValue("country:CA").bid!! }.compareTo(BigDecimal("0.015")))
        assertEquals(true, act { changePauseState(canada, it, false) }.row().isPaused)
        assertTrue(serverState { zeropark.assocs.getValue("country:CA").paused })

        // a stored adjustment, as the bid adjustments list shows it
        val stored = runBlocking { portal.getDspAdjustments(dsp.id) }.bidAdjustments.single { it.targets.single().value == "iOS" }
        // Wrapped as the bid adjustments list would wrap it, under criteria grouped by
        // bidAdjustment.
        val ios = CachedAdjustment(stored, drilledInto(summer, GroupBy.bidAdjustment))
        // For an adjustment the result is a CachedAdjustment, so row() cannot be used.
        assertEquals(BigDecimal("0.95"), (act { changeBid(ios, it, BigDecimal("0.95")) }.result as CachedAdjustment).adjustment.value)
        val iosAdjustment = { serverState { dsp.adjustments.singleOrNull { it.id == stored.id } } }
        assertEquals(0, iosAdjustment()!!.value.compareTo(BigDecimal("0.95")))
        // true resumes; the returned adjustment is passed on so the restore starts from the
        // resumed state.
        val resumed = act { changePauseState(ios, it, true) }.result as CachedAdjustment
        assertFalse(iosAdjustment()!!.paused)
        act { restoreDefaultBid(resumed, it) }
        // Restoring the default bid deletes the adjustment on the server instead of keeping it
        // without a value.
        assertNull(iosAdjustment())
    }

    @Test
    fun aMultiGroupingRowAndARefusedChangeShowAnErrorAndChangeNothing() {
        val home = AppTestHost.logInAsOwner(server)

        // campaign and country together: no action may change the campaign
        val multi = criteria.copy(groupings = listOf(GroupBy.campaign, GroupBy.country))
        // first rather than single: grouped by campaign and country, the campaign has one row per
        // country.
        val row = rows(multi).first { it.campaignName == "DSP - Summer Sale" }
        val dsp = serverState { server.data.dspCampaign(row.biddableCampaign.externalCampaignId!!)!! }
        val first = openDetail(home, CachedRow(row, multi))
        // Requests before the tap are ignored, so the check below covers only what the toggle
        // sent.
        val before = requests().size
        // Asserted first, so the error found later can only come from the tap.
        assertFalse(shows(first, first.getString(R.string.error_generic)))
        first.findViewById<SwitchCompat>(R.id.toggle).performClick()
        AppTestHost.waitUntil(LONG) { shows(first, first.getString(R.string.error_generic)) }
        // The refusal happens in the app: no request to a dsp-campaign path goes out.
        assertTrue(requests().drop(before).none { "dsp-campaign" in it })
        assertEquals("ACTIVE", serverState { dsp.status })
        // Closes the first screen so the second one opens on its own.
        first.finish()

        // the server refuses the bid: the campaign was removed meanwhile
        val second = openDetail(home, CachedRow(campaignRow("DSP - Summer Sale"), criteria))
        // Removed after the screen has loaded, so the screen still shows the campaign but the
        // server no longer has it when the bid is sent.
        serverState { server.data.dspCampaigns.remove(dsp) }
        assertFalse(shows(second, second.getString(R.string.error_bid_change_fail)))
        second.findViewById<Button>(R.id.changeBidButton).performClick()
        AppTestHost.waitUntil { second.supportFragmentManager.findFragmentByTag("ChangeBidDialogFragment")?.view != null }
        val dialog = second.supportFragmentManager.findFragmentByTag("ChangeBidDialogFragment") as ChangeBidDialogFragment
        // the dialog itself refuses a DSP bid above 50
        dialog.view!!.findViewById<EditText>(R.id.bidEditText).setText("60")
        // 60 is over the limit, so save is disabled and the error text is shown before anything is
        // sent.
        assertFalse(dialog.view!!.findViewById<Button>(R.id.saveBidButton).isEnabled)
        assertEquals(second.getString(R.string.error_value_too_big), dialog.view!!.findViewById<TextView>(R.id.errorText).text.toString())
        // 3 is within range, so this save does reach the server, which refuses it.
        dialog.view!!.findViewById<EditText>(R.id.bidEditText).setText("3")
        dialog.view!!.findViewById<Button>(R.id.saveBidButton).performClick()
        AppTestHost.waitUntil(LONG) { shows(second, second.getString(R.string.error_bid_change_fail)) }
        // The failed change leaves the old bid on screen.
        assertTrue(shows(second, "$ 1.200"))
    }

    // ---- creative image -------------------------------------------------------------------------

    @Test
    fun theCreativeImageOpensFullScreenAndATapClosesIt() {
        val home = AppTestHost.logInAsOwner(server)
        val summer = campaignRow("DSP - Summer Sale")
        // the data file's image, which the server names at its own address and serves as a 32x32 placeholder
        val imageUrl = server.rootUrl() + "images/creatives/cr-301.png"
        val byCreative = drilledInto(summer, GroupBy.creatives)
        // The row of creative cr-301 among the campaign's creatives.
        val detail = openDetail(home, CachedRow(rows(byCreative).single { it.creativeId == "cr-301" }, byCreative))
        // a creative has no custom rules
        assertEquals(View.GONE, detail.findViewById<View>(R.id.customNotificationsFrame).visibility)

        val image = detail.findViewById<ImageView>(R.id.image)
        assertEquals(View.VISIBLE, image.visibility)
        // The image loads asynchronously, so the test waits for a drawable.
        AppTestHost.waitUntil { image.drawable != null }
        image.performClick()
        val viewer = AppTestHost.follow(detail, ImageActivity::class.java)
        // The viewer gets the image's address as an extra under IMAGE_URL_KEY.
        assertEquals(imageUrl, viewer.intent.getStringExtra(ImageActivity.IMAGE_URL_KEY))
        val full = viewer.findViewById<ImageView>(R.id.image)
        AppTestHost.waitUntil { full.drawable != null }
        // the square placeholder, fitted (fitCenter) to the viewer's width
        val bitmap = (full.drawable as BitmapDrawable).bitmap
        assertEquals(full.width, bitmap.width)
        assertEquals(bitmap.width, bitmap.height)
        viewer.findViewById<View>(R.id.imageContainer).performClick()
        assertTrue(viewer.isFinishing)
    }

    private companion object {
        /**
         * Timeout passed to waitUntil for the steps that wait on server round trips.
         */
        const val LONG = 60000L
    }
}
