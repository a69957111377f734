/*
 * Drives the reports hub and the report screen under Robolectric, checking both what the screen
 * shows and what it asks the StubServer for. setUp starts a fresh stub server for each test. Each
 * test then logs in through openHub, taps a grouping or bookmark, and builds the ReportActivity
 * from the intent the hub started. Most checks read the query of the last recorded GET
 * /portal/report request through lastReportQuery, or walk the view tree with views, texts, rows
 * and chips. The home field is set by openHub and used again later, so openHub must run before
 * anything touches home.
 */
package com.dorvivia.overview.report

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.beltenex.needle.ApplicationInjected
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.detail.DetailActivity
import com.dorvivia.overview.activities.home.HomeActivity
import com.dorvivia.overview.activities.home.PageDefinition
import com.dorvivia.overview.activities.report.ReportActivity
import com.dorvivia.overview.activities.report.list.ListItem
import com.dorvivia.overview.activities.report.list.ui.reportEntity.ReportEntityView
import com.dorvivia.overview.core.Settings
import com.dorvivia.overview.customizable.CustomizableFragment
import com.dorvivia.overview.model.time.TimeRangeType
import com.dorvivia.overview.sharedUi.searchBar.SearchBar
import com.dorvivia.overview.sharedUi.searchBar.TagCompleteTextView
import com.dorvivia.overview.stubserver.StubCampaign
import com.dorvivia.overview.stubserver.StubCustomVariable
import com.dorvivia.overview.stubserver.StubPlan
import com.dorvivia.overview.stubserver.StubServer
import com.dorvivia.overview.testing.AppTestHost
import com.dorvivia.overview.views.rangeToolbar.DateRangePickerDialog
import okhttp3.HttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.text.NumberFormat
import java.time.ZoneId
import java.util.Locale
import java.util.concurrent.TimeUnit
import com.dorvivia.overview.sharedUi.R as SharedR

/**
 * The reports hub (new report, recent reports, bookmarks) and the report screen it opens,
 * against the replacement server. The screen is tall so that a report's rows are all laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1800dp")
class ReportTest {

    /**
     * Built in setUp and stopped in tearDown, so no stub data or recorded request carries over
     * between tests.
     */
    private lateinit var server: StubServer
    /**
     * Assigned by openHub, and reassigned when a test follows the report back to a new Home; the
     * dashboard test delivers its intent to this instance.
     */
    private lateinit var home: HomeActivity
    /**
     * The client whose campaigns and stats the expected rows are computed from.
     */
    private val clientId = "c1000000-0000-4000-8000-000000000001"

    @Before
    fun setUp() {
        server = AppTestHost.start()
        // Gives the owner the PRO plan before any screen opens.
        server.data.account(AppTestHost.OWNER_EMAIL).plan = StubPlan(code = "PRO", name = "Pro")
    }

    @After
    fun tearDown() = AppTestHost.stop(server)

    @Test
    fun aNewReportByCampaignListsTheServersCampaignsWithTheirTotalsAndARowOpensItsDetail() {
        val report = openNewReport("Campaigns")

        // Several hourly stat rows share a campaign, so the names are compared as sets and
        // duplicates collapse.
        val stats = server.data.stats.filter { it.campaign.clientId == clientId }
        assertEquals(stats.map { it.campaign.name }.toSet(), rows(report).toSet())
        // the report's range is today in the account's time zone, up to now
        val now = server.data.now()
        // Takes midnight of the current Warsaw day as an instant. If now is 01:30 in Warsaw, today
        // is 00:00 there, so only stats of the last one and a half hours count.
        val today = now.atZone(ZoneId.of("Europe/Warsaw")).toLocalDate().atStartOfDay(ZoneId.of("Europe/Warsaw")).toInstant()
        // Only hours that start from midnight on and strictly before now count, matching a range
        // that ends at now.
        val revenue = stats.filter { !it.hour.isBefore(today) && it.hour.isBefore(now) }.sumOf { it.revenue }
        // The total must appear in US currency format somewhere in the list; a sum of 1234.5 must
        // show as "$1,234.50".
        assertTrue(texts(list(report)).contains(NumberFormat.getCurrencyInstance(Locale.US).format(revenue)))

        // A tap on the row itself, not its action button, starts DetailActivity. Only the started
        // intent is checked; that activity is never built.
        rowView(report, "Social - Lead Gen DE").performClick()
        assertEquals(DetailActivity::class.java.name, shadowOf(report).nextStartedActivity.component?.className)
    }

    @Test
    fun aSecondPageLoadsWhenTheListIsScrolled() {
        val data = server.data
        val model = data.campaign("ca000000-0000-4000-8000-000000000001")!!
        // Adds campaigns under the data's lock, the same lock reportRequests takes when it reads
        // the request log.
        synchronized(data) {
            // The %02d index gives ids ending 00 to 44; every other field is copied from an
            // existing campaign.
            repeat(45) { i ->
                data.campaigns += StubCampaign("cb000000-0000-4000-8000-0000000000%02d".format(i), clientId, "Extra campaign $i",
                    model.created, false, mutableListOf(), model.trafficSourceId, "CUSTOM", null, model.costModel, model.costValue,
                    model.url, model.paths, model.segments, model.daily, 0.0, 0.0, null, null)
            }
            // Stats are regenerated so the added campaigns get rows in the report.
            data.generateStats()
        }
        val report = openNewReport("Campaigns")
        // rowCount counts adapter items rather than laid-out views, so 40 is the size of the first
        // page.
        AppTestHost.waitUntil { rowCount(report) == 40 }

        // Scrolling to the last adapter item makes the list request the next page.
        list(report).scrollToPosition(list(report).adapter!!.itemCount - 1)
        // After the second page the list holds 50 rows, and the second request must start at
        // offset 40, right after the first page.
        AppTestHost.waitUntil { rowCount(report) == 50 }
        assertEquals("40", lastReportQuery("offset"))
    }

    @Test
    fun changingTheGroupingAndTheRangeReloadsAndBackRestoresThePreviousCriteria() {
        // Without this setting, the back press would not step through earlier criteria.
        settings().backPressInReportRestoresPreviousCriteria = true
        val report = openNewReport("Campaigns")
        val campaigns = rows(report).toSet()

        report.findViewById<View>(R.id.groupingFab).performClick()
        settle()
        // Picks the offer grouping from the sheet the grouping button opened.
        click(report.findViewById(R.id.bottomRecycler), "Offers")
        val offers = server.data.stats.filter { it.campaign.clientId == clientId }.map { it.offer.name }.toSet()
        AppTestHost.waitUntil { rows(report).toSet() == offers }
        assertEquals("offer", lastReportQuery("groupBy"))

        // Moves the range back one day: yesterday is sent as from now-1d/d to now/d, and the offer
        // grouping is kept.
        report.findViewById<View>(R.id.range_prev_button).performClick()
        AppTestHost.waitUntil { lastReportQuery("from") == "now-1d/d" && lastReportQuery("to") == "now/d" }
        AppTestHost.waitUntil { rows(report).toSet() == offers }

        // The first back undoes the range change only: today again, still grouped by offer.
        report.onBackPressed()
        AppTestHost.waitUntil { lastReportQuery("from") == "now/d" && lastReportQuery("groupBy") == "offer" }
        // The second back restores the campaign grouping the report opened with.
        report.onBackPressed()
        AppTestHost.waitUntil { rows(report).toSet() == campaigns }
        assertFalse(report.isFinishing)
        // With no earlier criteria left, the third back finishes the screen.
        report.onBackPressed()
        later() // the screen folds away before it finishes
        assertTrue(report.isFinishing)
    }

    @Test
    fun backStepsThroughAGroupingChosenTwiceInTheOrderItWasChosen() {
        settings().backPressInReportRestoresPreviousCriteria = true
        val report = openNewReport("Campaigns")
        // History here is campaign, then offer, then campaign again, then yesterday. Back presses
        // must unwind it in exactly that reverse order.
        report.findViewById<View>(R.id.groupingFab).performClick()
        settle()
        // the open sheet offers its multi-grouping switch
        assertEquals(View.VISIBLE, report.findViewById<View>(R.id.multiGroupingSwitchFrame).visibility)
        click(report.findViewById(R.id.bottomRecycler), "Offers")
        AppTestHost.waitUntil { lastReportQuery("groupBy") == "offer" }
        // Choosing campaign again must add a new step, not jump back to the first one.
        report.findViewById<View>(R.id.groupingFab).performClick()
        settle()
        click(report.findViewById(R.id.bottomRecycler), "Campaigns")
        AppTestHost.waitUntil { lastReportQuery("groupBy") == "campaign" }
        report.findViewById<View>(R.id.range_prev_button).performClick()
        AppTestHost.waitUntil { lastReportQuery("from") == "now-1d/d" }

        report.onBackPressed()
        AppTestHost.waitUntil { lastReportQuery("from") == "now/d" && lastReportQuery("groupBy") == "campaign" }
        report.onBackPressed()
        AppTestHost.waitUntil { lastReportQuery("groupBy") == "offer" }
        report.onBackPressed()
        AppTestHost.waitUntil { lastReportQuery("groupBy") == "campaign" }
        // Three backs have undone only three of the changes, so the screen stays open.
        assertFalse(report.isFinishing)
    }

    @Test
    fun aTextSearchOrATagSearchNarrowsTheRowsAndClosingTheSearchWidensThem() {
        val report = openNewReport("Campaigns")
        val all = rows(report).toSet()
        // The search menu item is found as a view in the toolbar's tree by its id.
        val searchItem = views(report.findViewById(R.id.toolbar)).first { it.id == R.id.menu_search }

        searchItem.performClick()
        val bar = report.findViewById<SearchBar>(R.id.searchBar)
        assertEquals(View.VISIBLE, bar.visibility)
        // The typed text is applied only after a delay, so later() must run before the rows can
        // narrow.
        bar.searchEditText.setText("summer")
        later()
        // Lower-case "summer" matches "DSP - Summer Sale", so the match ignores case.
        AppTestHost.waitUntil { rows(report) == listOf("DSP - Summer Sale") }

        // grouped by campaign, with the client's campaign tags loaded: the bar switches to tags
        bar.findViewById<View>(SharedR.id.textTagSwitch).performClick()
        later()
        // Switching to tags drops the text filter, so every row comes back before a tag is added.
        AppTestHost.waitUntil { rows(report).toSet() == all }
        bar.findViewById<TagCompleteTextView>(SharedR.id.tagTextView).addObject("dsp")
        val tagged = server.data.campaigns.filter { it.clientId == clientId && "dsp" in it.tags }.map { it.name }.toSet()
        AppTestHost.waitUntil { rows(report).toSet() == tagged }
        // The chosen tag is sent as the tags query parameter.
        assertEquals("dsp", lastReportQuery("tags"))

        // A second tap on the search item hides the bar and removes the tag filter.
        searchItem.performClick()
        AppTestHost.waitUntil { rows(report).toSet() == all }
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun aDrillDownAddsAFilterChipOffersTheCampaignsGroupingsAndRemovingTheChipWidensAgain() {
        val report = openNewReport("Campaigns")
        val campaigns = rows(report).toSet()

        // The row's action button drills down into the campaign: a chip appears and other
        // campaigns drop out.
        rowView(report, "DSP - Summer Sale").findViewById<View>(R.id.actionButton).performClick()
        AppTestHost.waitUntil { chips(report) == listOf("DSP - Summer Sale") && !rows(report).contains("DSP - Retargeting") }
        assertEquals("campaign", lastReportQuery("filter1"))
        // The filter goes out by campaign id, not by name.
        assertEquals("ca000000-0000-4000-8000-000000000003", lastReportQuery("filter1Value"))

        // under a DSP campaign: its traffic source's custom variable and its bid adjustments
        report.findViewById<View>(R.id.groupingFab).performClick()
        // The grouping sheet under a DSP campaign must offer both the site custom variable and bid
        // adjustments.
        val sheet = report.findViewById<RecyclerView>(R.id.bottomRecycler)
        AppTestHost.waitUntil { texts(sheet).containsAll(listOf("Site", "Bid adjustments")) }
        click(sheet, "Bid adjustments")
        val adjustments = server.data.dspCampaign("d5000000-0000-4000-8000-000000000001")!!.adjustments
        // Each adjustment row shows the value of its first target.
        AppTestHost.waitUntil { texts(list(report)).containsAll(adjustments.map { it.targets.first().value }) }

        // Several filterRemove views can exist in the tree; only the visible one belongs to the
        // chip.
        views(list(report)).first { it.id == SharedR.id.filterRemove && it.visibility == View.VISIBLE }.performClick()
        AppTestHost.waitUntil { chips(report).isEmpty() && rows(report).toSet() == campaigns }
    }

    @Test
    fun aSeventhCustomVariableIsOfferedOnceUnderItsNameAndGroupsByItself() {
        // the DSP traffic source tracks its site as custom variable 7
        server.data.trafficSource("75000000-0000-4000-8000-000000000002")!!.customVariables
            .replaceAll { StubCustomVariable(7, it.name, it.parameter, it.placeholder, it.trackedInReports) }
        val report = openNewReport("Campaigns")
        rowView(report, "DSP - Summer Sale").findViewById<View>(R.id.actionButton).performClick()
        AppTestHost.waitUntil { chips(report) == listOf("DSP - Summer Sale") }
        report.findViewById<View>(R.id.groupingFab).performClick()
        val sheet = report.findViewById<RecyclerView>(R.id.bottomRecycler)
        AppTestHost.waitUntil { "Bid adjustments" in texts(sheet) }
        // The site must be offered once only, not once as a custom variable and again by its
        // index.
        assertEquals(1, texts(sheet).count { it == "Site" })
        click(sheet, "Site")
        // The seventh variable groups by its own index in the query.
        AppTestHost.waitUntil { lastReportQuery("groupBy") == "custom-variable-7" }
    }

    @Test
    fun aRotationWithTheRangeDialogOpenRebuildsTheReportWithoutIt() {
        val started = openNewReportController("Campaigns")
        val report = started.get()
        // The range spinner sits in the expanded part of the range toolbar.
        report.findViewById<View>(R.id.expandToggle).performClick()
        val spinner = report.findViewById<Spinner>(R.id.rangeSpinner)
        // A touch is sent before setSelection, so the selection follows a touch as a user's would.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Choosing the custom range opens a DateRangePickerDialog; the assert below checks that
        // exactly one is shown.
        spinner.setSelection(TimeRangeType.CustomDateRange.ordinal)
        settle()
        assertEquals(1, report.supportFragmentManager.fragments.filterIsInstance<DateRangePickerDialog>().size)
        // Recreating the activity, as a rotation does, must drop the dialog and still load the
        // rows.
        val rebuilt = started.recreate().get()
        settle()
        assertTrue(rebuilt.supportFragmentManager.fragments.filterIsInstance<DateRangePickerDialog>().isEmpty())
        AppTestHost.waitUntil { rows(rebuilt).isNotEmpty() }
    }

    @Test
    fun anEighthFilterIsRefused() {
        // With this setting, a tap on a row drills down instead of opening details.
        settings().clickOnListItemPerformsDrilldown = true
        // A bookmark grouped by city that already holds seven filters, from filter1 to filter7.
        server.data.account(AppTestHost.OWNER_EMAIL).bookmarks.getValue(clientId)["Seven filters"] =
            "report/city?filter1=campaign&filter1Value=ca000000-0000-4000-8000-000000000001" +
                "&filter2=offer&filter2Value=0f000000-0000-4000-8000-000000000001&filter3=country-code&filter3Value=DE" +
                "&filter4=os&filter4Value=Windows&filter5=browser&filter5Value=Chrome&filter6=device&filter6Value=DESKTOP" +
                "&filter7=language&filter7Value=de&dateRange=last-7-days"
        val report = openBookmark("Seven filters")
        // Together, the seven filters narrow the report to a single city.
        AppTestHost.waitUntil { rows(report) == listOf("Munich") }
        assertEquals(7, chips(report).size)
        // At seven filters the row's drill-down button is hidden.
        assertEquals(View.GONE, rowView(report, "Munich").findViewById<View>(R.id.actionButton).visibility)

        // Counts report requests before the tap, to show that the refused drill-down sends none.
        val requests = reportRequests().size
        rowView(report, "Munich").performClick()
        // The error is looked for across the whole window, not just the list.
        AppTestHost.waitUntil { texts(report.window.decorView).contains(report.getString(R.string.error_too_many_filters)) }
        settle()
        // Neither a new request nor a new chip may come from the refused tap.
        assertEquals(requests, reportRequests().size)
        assertEquals(7, chips(report).size)
    }

    @Test
    fun aReportIsStoredAsRecentOnLeavingAndReopensAndItsRemovalCanBeUndone() {
        val started = openNewReportController("Campaigns")
        val report = started.get()
        report.findViewById<View>(R.id.groupingFab).performClick()
        settle()
        click(report.findViewById(R.id.bottomRecycler), "Offers")
        AppTestHost.waitUntil { lastReportQuery("groupBy") == "offer" }

        // back to the hub through the bottom navigation; the report is stored as it is left. The Home
        // screen is built anew here, as after a restart: the one below can't be resumed from a test.
        report.findViewById<View>(R.id.menu_report).performClick()
        // Takes the report through pause, stop and destroy, which is when it is stored as recent.
        started.pause().stop().destroy()
        home = AppTestHost.follow(report, HomeActivity::class.java)
        val hub = home.findViewById<RecyclerView>(R.id.recentReportsRecycler)
        // The recent report is named after its grouping at the time it was left.
        AppTestHost.waitUntil { reportNames(hub) == listOf("Offers") }

        // removing it offers an undo
        recentRows(hub).single().findViewById<View>(R.id.reportRemove).performClick()
        AppTestHost.waitUntil { reportNames(hub).isEmpty() }
        // The undo action is found by its text anywhere in Home's window.
        click(home.window.decorView, home.getString(R.string.action_report_tab_removed))
        AppTestHost.waitUntil { reportNames(hub) == listOf("Offers") }

        recentRows(hub).single().performClick()
        val reopened = AppTestHost.follow(home, ReportActivity::class.java)
        AppTestHost.waitUntil { rows(reopened).isNotEmpty() }
        // The reopened report keeps the offer grouping it was stored with.
        assertEquals("offer", lastReportQuery("groupBy"))
    }

    @Test
    fun aBookmarkOpensItsCriteria() {
        val report = openBookmark("Summer sale by country")
        AppTestHost.waitUntil { rows(report).isNotEmpty() }
        // report/country-code?filter1=campaign&filter1Value=ca…3&…&dateRange=last-7-days&include=ALL&sortKey=visits&sortDirection=desc
        mapOf("groupBy" to "country-code", "filter1" to "campaign", "filter1Value" to "ca000000-0000-4000-8000-000000000003",
            "from" to "now-6d/d", "include" to "ALL", "sort" to "visits", "direction" to "desc").forEach { (name, value) ->
            assertEquals(name, value, lastReportQuery(name))
        }
        assertEquals(listOf("DSP - Summer Sale"), chips(report))
        // Grouped by country, the rows are the country names of the campaign's segments.
        val countries = server.data.campaign("ca000000-0000-4000-8000-000000000003")!!.segments.map { it.attrs.getValue("countryName") }
        assertEquals(countries.toSet(), rows(report).toSet())
    }

    @Test
    fun theTotalsOfADrilledDownReportCanBeAddedToTheDashboard() {
        val report = openNewReport("Campaigns")
        rowView(report, "Social - Lead Gen DE").findViewById<View>(R.id.actionButton).performClick()
        AppTestHost.waitUntil { chips(report) == listOf("Social - Lead Gen DE") }

        // The more button of the totals card in the drilled-down list.
        views(list(report)).first { it.id == com.dorvivia.overview.customizable.R.id.more }.performClick()
        settle()
        // The popup lives in its own window, so clickPopupItem has to search every window.
        clickPopupItem(report.getString(R.string.add_to_dashboard))
        later()
        // Adding to the dashboard finishes the report and starts Home.
        assertTrue(report.isFinishing)
        // HomeActivity is singleTask: the Home screen below takes the intent
        val next = shadowOf(report).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component?.className)
        // Robolectric does not route the intent by itself, so it is handed to the existing Home by
        // hand.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, next)
        settle()
        assertEquals(PageDefinition.DASHBOARD, home.display.page)
        // The dashboard must come from exactly one CustomizableFragment, and it must show the
        // drilled-down campaign.
        val dashboard = home.supportFragmentManager.fragments.filterIsInstance<CustomizableFragment>().single().view!!
        AppTestHost.waitUntil { texts(dashboard).contains("Social - Lead Gen DE") }
    }

    // ---- the app, as a user drives it ---------------------------------------------------------------

    private fun openHub(): RecyclerView {
        // Sets home, which later helpers and tests read.
        home = AppTestHost.logInAsOwner(server)
        // The report tab of the bottom navigation opens the hub.
        home.findViewById<View>(R.id.menu_report).performClick()
        settle()
        return home.findViewById(R.id.recentReportsRecycler)
    }

    private fun openNewReportController(grouping: String): ActivityController<ReportActivity> {
        // Taps the grouping by its shown text in the hub, which starts a ReportActivity.
        click(openHub(), grouping)
        // Robolectric only records the started intent; the next line builds the activity from it.
        val next = shadowOf(home).nextStartedActivity
        assertEquals(ReportActivity::class.java.name, next.component?.className)
        // Waits until the first rows arrive, so callers start from a loaded report.
        return Robolectric.buildActivity(ReportActivity::class.java, next).setup().visible().also { started ->
            AppTestHost.waitUntil { rows(started.get()).isNotEmpty() }
        }
    }

    private fun openNewReport(grouping: String): ReportActivity = openNewReportController(grouping).get()

    /** Bookmarks come from the profile's preferences; their section starts closed. */
    private fun openBookmark(name: String): ReportActivity {
        val hub = openHub()
        // The bookmarks section has to be opened before its names are shown.
        click(hub, home.getString(R.string.bookmarks))
        AppTestHost.waitUntil { texts(hub).contains(name) }
        click(hub, name)
        // AppTestHost.follow gives the activity that the tap started.
        return AppTestHost.follow(home, ReportActivity::class.java)
    }

    /** A popup menu shows in a window of its own. */
    private fun clickPopupItem(title: String) {
        // Reads, by reflection, the root view of each window the process holds, including the
        // popup's.
        val windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null).let { global ->
            global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
        }
        // Takes the first shown text that equals the title, in any window.
        var item: View = windows.filterIsInstance<View>().flatMap { views(it) }.filterIsInstance<TextView>().first { it.text.toString() == title }
        // Climbs up to the ListView's direct child, the view an item click is aimed at.
        while (item.parent !is ListView) item = item.parent as View
        (item.parent as ListView).let { it.performItemClick(item, it.indexOfChild(item), 0) }
        settle()
    }

    /**
     * The same Settings instance the app reads, from the global locator.
     */
    private fun settings() = ApplicationInjected.globalLocator.get(Settings::class.java)

    /** Runs what the app does after a delay: a typed search (DelayedTextWatcher), an animation. */
    private fun later() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

    private fun settle() {
        // Three passes of an always-true wait with 100 ms sleeps in between, so settle takes at
        // least 300 ms.
        repeat(3) { AppTestHost.waitUntil { true }; Thread.sleep(100) }
    }

    /**
     * Reads the request log under the data's lock and keeps only the report queries.
     */
    private fun reportRequests() = synchronized(server.data) { server.data.requests.filter { it.startsWith("GET /portal/report?") } }

    private fun lastReportQuery(name: String) = HttpUrl.parse("http://server" + reportRequests().last().removePrefix("GET "))!!.queryParameter(name)

    // ---- what the screen shows ------------------------------------------------------------------------

    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Only texts that are shown count, so hidden views can't satisfy a check.
     */
    private fun texts(v: View) = views(v).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /** Taps the shown text: the click goes to the nearest view that takes clicks. */
    private fun click(root: View, text: String) {
        // Takes the first shown text that equals the given text exactly.
        var v: View = views(root).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == text }
        // Climbs to the nearest ancestor with a click listener, stopping at the root if there is
        // none.
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
        settle()
    }

    /** The hub's recent report rows: bookmarks share their layout, without the remove button. */
    private fun recentRows(hub: RecyclerView) = (0 until hub.childCount).map { hub.getChildAt(it) }
        .filter { it.findViewById<View>(R.id.reportRemove)?.visibility == View.VISIBLE }

    /**
     * The names of the recent rows only, read in the order they appear on screen.
     */
    private fun reportNames(hub: RecyclerView) = recentRows(hub).map { it.findViewById<TextView>(R.id.reportName).text.toString() }

    private fun list(report: Activity) = report.findViewById<RecyclerView>(R.id.report_list_recycler)

    /**
     * Reads only the laid-out rows, which is why the test's tall screen matters.
     */
    private fun rows(report: Activity) = views(list(report)).filter { it.id == R.id.entityName }.map { (it as TextView).text.toString() }

    /**
     * The first row view whose name matches; throws if none is laid out.
     */
    private fun rowView(report: Activity, name: String) =
        views(list(report)).filterIsInstance<ReportEntityView>().first { it.findViewById<TextView>(R.id.entityName).text.toString() == name }

    /**
     * Counts report rows in the adapter, whether laid out or not, leaving out headers and other
     * item types.
     */
    private fun rowCount(report: Activity) = list(report).adapter!!.let { a ->
        (0 until a.itemCount).count { a.getItemViewType(it) == ListItem.ViewType.REPORT_ENTITY.ordinal }
    }

    /**
     * The texts of the filter chips shown in the list.
     */
    private fun chips(report: Activity) = views(list(report)).filter { it.id == SharedR.id.groupingsTextView }.map { (it as TextView).text.toString() }
}
