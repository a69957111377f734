/*
 * Tests the home screen, bottom navigation, refresh on resume, surveys and the report's range and
 * sort controls under Robolectric, each test against a fresh stub server whose clock is fixed.
 * Expected numbers are computed from the stub's own statistics by expectedTiles and compared with
 * what the dashboard tiles and chart widget show. Views are found by recursive searches by type,
 * exact text or simple class name. Server requests and model are read under server.data's lock,
 * and the main looper is idled after taps so posted work runs before the assertions.
 */
package com.dorvivia.overview.activities.home

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckedTextView
import android.widget.Spinner
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.beltenex.common.surveys.SurveyBaseActivity
import com.beltenex.needle.ApplicationInjected
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.login.LoginActivity
import com.dorvivia.overview.activities.report.ReportActivity
import com.dorvivia.overview.activities.settings.SettingsActivity
import com.dorvivia.overview.activities.survey.SurveyActivity
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.core.UserPresets
import com.dorvivia.overview.customizable.CustomizableFragment
import com.dorvivia.overview.customizable.store.WidgetRegister
import com.dorvivia.overview.customizable.widgets.chart.WidgetDorviviaChart
import com.dorvivia.overview.customizable.widgets.totals.TotalsWidgetDataProvider
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.time.TimeRangeType
import com.dorvivia.overview.sharedUi.chart.ShadowDataSet
import com.dorvivia.overview.sharedUi.reportColumns.views.BaseReportColumnView
import com.dorvivia.overview.storage.AppStorage
import com.dorvivia.overview.storage.CriteriaVault
import com.dorvivia.overview.stubserver.StubPlan
import com.dorvivia.overview.stubserver.StubServer
import com.dorvivia.overview.testing.AppTestHost
import com.dorvivia.overview.views.rangeToolbar.DateRangePickerDialog
import com.github.mikephil.charting.data.LineDataSet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import org.threeten.bp.temporal.ChronoUnit
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
// tall enough for every dashboard widget to be laid out
@Config(qualifiers = "w400dp-h2000dp")
class HomeTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = AppTestHost.start()
        // reports count the hours before "now": it stays put while a test compares them
        server.data.clock = Clock.fixed(Instant.now(), ZoneOffset.UTC)
        // A resume whose startup has no plan logs out, as aResumeWhoseStartupHasNoPlanLogsOut
        // shows, so the owner gets a plan before each login.
        server.data.account(AppTestHost.OWNER_EMAIL).plan = StubPlan(code = "PRO", name = "Pro")
    }

    @After
    fun tearDown() = AppTestHost.stop(server)

    /** Title -> value of every totals tile on the screen, once the values have finished animating. */
    private fun shownTiles(home: HomeActivity): Map<String, String> {
        // Advances the main looper by one second, so posted frames and delayed updates run before
        // the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Keys by tile title; when two tiles share a title, the later one in the fold wins.
        fun tiles(view: View): Map<String, String> = when (view) {
            is BaseReportColumnView -> mapOf(view.title.text.toString() to view.value.text.toString())
            is ViewGroup -> (0 until view.childCount).fold(emptyMap()) { all, i -> all + tiles(view.getChildAt(i)) }
            else -> emptyMap()
        }
        // Searches only the view pager, so tiles elsewhere are not counted.
        return tiles(home.findViewById(R.id.viewpager))
    }

    /**
     * Polls until every expected title shows its expected value; other tiles are ignored.
     */
    private fun waitForTiles(home: HomeActivity, expected: Map<String, String>) = try {
        AppTestHost.waitUntil { shownTiles(home).filterKeys { it in expected } == expected }
    } catch (e: AssertionError) {
        // On timeout the comparison is repeated with assertEquals and without the key filter, so
        // the failure lists every tile shown.
        assertEquals(expected, shownTiles(home))
    }

    /** The visits and clicks tiles that the server's statistics give for the owner's client over [daysAgo] (0 = today up to now). */
    private fun expectedTiles(daysAgo: Long): Map<String, String> {
        val data = server.data
        val account = data.account(AppTestHost.OWNER_EMAIL)
        val zone = ZoneId.of(account.timezone)
        val day = data.now().atZone(zone).toLocalDate().minusDays(daysAgo)
        val from = day.atStartOfDay(zone).toInstant()
        // Today ends at now and earlier days at the next midnight; for example, with daysAgo 0 an
        // hour bucket starting after now is left out.
        val to = minOf(day.plusDays(1).atStartOfDay(zone).toInstant(), data.now())
        // An hour bucket counts when it starts at or after from and before to, only for the
        // owner's default client.
        val rows = data.stats.filter { it.campaign.clientId == account.defaultClientId && !it.hour.isBefore(from) && it.hour.isBefore(to) }
        // Grouping commas in Locale.US, so for example 12345 visits read "12,345", as the tile
        // shows them.
        return mapOf(
            "Visits" to String.format(Locale.US, "%,d", rows.sumOf { it.visits }),
            "Clicks" to String.format(Locale.US, "%,d", rows.sumOf { it.clicks })
        )
    }

    /** The sum of the chart widget's current-period line for visits. */
    private fun chartedVisits(home: HomeActivity): Long {
        // Depth-first search for the first WidgetDorviviaChart below view, or null when there is
        // none.
        fun chart(view: View): WidgetDorviviaChart? = view as? WidgetDorviviaChart
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().mapNotNull { chart(group.getChildAt(it)) }.firstOrNull() }
        val data = chart(home.findViewById(R.id.viewpager))!!.dorviviaChart.data
        // Skips ShadowDataSet lines, so only the current period's visits are summed.
        val visits = data.dataSets.filterIsInstance<LineDataSet>().first { it !is ShadowDataSet && it.label == "Visits" }
        // The summed y values are truncated to a Long to compare with the tile's count.
        return visits.entries.sumOf { it.y.toDouble() }.toLong()
    }

    @Test
    fun theDashboardShowsTheServersNumbersForTheChosenRange() {
        val home = AppTestHost.logInAsOwner(server)
        assertEquals("Dashboard", home.supportActionBar?.title)
        val today = expectedTiles(0)
        waitForTiles(home, today)
        // Removes the grouping commas, so "12,345" compares with a chart sum of 12345.
        assertEquals(today["Visits"]!!.replace(",", "").toLong(), chartedVisits(home))

        // One step back selects yesterday, which expectedTiles(1) covers as a whole day.
        home.findViewById<View>(R.id.range_prev_button).performClick()
        val yesterday = expectedTiles(1)
        waitForTiles(home, yesterday)
        assertEquals(yesterday["Visits"]!!.replace(",", "").toLong(), chartedVisits(home))
    }

    @Test
    fun aWidgetSentToHomeJoinsTheDashboard() {
        val home = AppTestHost.logInAsOwner(server)
        waitForTiles(home, expectedTiles(0))
        // what a report's "add to dashboard" sends (ReportController)
        val widget = TotalsWidgetDataProvider.createEmptyWidgetData().copy(name = "Campaigns, today")
        val intent = Intent(home, HomeActivity::class.java)
            .putExtra(CustomizableFragment.INTENT_KEY_NEW_WIDGET_DATA, WidgetRegister.gson.toJson(widget))
            .putExtra(HomeActivity.HOME_PAGE_ORDINAL, PageDefinition.DASHBOARD.ordinal)
        // Delivers the intent to the running activity through onNewIntent, with the dashboard as
        // the target page.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, intent)
        // Done once a TextView in the pager shows the widget's name.
        AppTestHost.waitUntil { findText(home.findViewById(R.id.viewpager), "Campaigns, today") != null }
    }

    /** The number the badge on the inbox item shows, or null when it shows none. */
    private fun inboxBadge(screen: android.app.Activity): String? {
        // Only the direct children of the inbox item are searched for the visible badge.
        val item = screen.findViewById<ViewGroup>(R.id.bottom_navigation).findViewById<ViewGroup>(R.id.menu_inbox)
        return (0 until item.childCount).map { item.getChildAt(it) }.filterIsInstance<TextView>()
            .firstOrNull { it.visibility == View.VISIBLE }?.text?.toString()
    }

    private fun tap(screen: android.app.Activity, page: PageDefinition) {
        // Idling the main looper lets the page switch or activity start happen before the test
        // reads state.
        screen.findViewById<ViewGroup>(R.id.bottom_navigation).findViewById<View>(page.menuItemId).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theBottomNavigationSwitchesPagesEverywhereAndCountsTheUnseenNotifications() {
        val owner = server.data.account(AppTestHost.OWNER_EMAIL)
        // Unseen means no seen time, counted for the owner and the default client only.
        val unseen = server.data.inbox.count { it.accountId == owner.id && it.clientId == owner.defaultClientId && it.seen == null }
        val home = AppTestHost.logInAsOwner(server)
        AppTestHost.waitUntil { inboxBadge(home) == unseen.toString() }

        // Settings is a separate activity, and the badge must show the same count there.
        home.findViewById<View>(R.id.menu_settings).performClick()
        val settings = AppTestHost.follow(home, SettingsActivity::class.java)
        AppTestHost.waitUntil { inboxBadge(settings) == unseen.toString() }
        tap(settings, PageDefinition.INBOX)
        // Tapping the inbox in settings starts HomeActivity on the inbox page.
        val inboxHome = AppTestHost.follow(settings, HomeActivity::class.java)
        assertEquals(PageDefinition.INBOX, inboxHome.display.page)
        assertEquals("Inbox", inboxHome.supportActionBar?.title)

        // Within HomeActivity a tap switches the page in place, without starting an activity.
        tap(inboxHome, PageDefinition.REPORTS)
        assertEquals(PageDefinition.REPORTS, inboxHome.display.page)
        assertEquals("Reports", inboxHome.supportActionBar?.title)
    }

    private fun <T : Any> injected(cls: Class<T>): T = ApplicationInjected.globalLocator[cls]

    private fun requests(): List<String> = synchronized(server.data) { server.data.requests.toList() }

    /** Leaves the screen and comes back, as Android does when the user returns to the app. */
    private fun pauseAndResume(home: HomeActivity) {
        InstrumentationRegistry.getInstrumentation().run {
            // Pause followed straight by resume, so the refresh done on resume runs without a stop
            // or restart.
            callActivityOnPause(home)
            callActivityOnResume(home)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun everyResumeRefreshesPreferencesBookmarksAndTagsAndTheTimeZonesOncePerDay() {
        val owner = server.data.account(AppTestHost.OWNER_EMAIL)
        val serverBookmarks = owner.bookmarks.getValue(owner.defaultClientId)
        // Every tag of the default client's campaigns, with duplicates removed.
        val serverTags = server.data.campaigns.filter { it.clientId == owner.defaultClientId }.flatMap { it.tags }.toSet()
        val home = AppTestHost.logInAsOwner(server)
        val vault = injected(CriteriaVault::class.java)
        val storage = injected(AppStorage::class.java)
        // the bookmark that filters by a campaign, with the campaign's name that the server gives
        fun filterName() = vault.bookmarks.firstOrNull { it.name == "Summer sale by country" }?.criteria?.filters?.list?.single()?.rowName
        // The name the server holds for the campaign that the bookmark filters by.
        val campaignName = server.data.campaign("ca000000-0000-4000-8000-000000000003")!!.name
        // Waits for everything the first load brings: bookmark names, the filter's campaign name,
        // tags and time zones.
        AppTestHost.waitUntil {
            vault.bookmarks.map { it.name }.toSet() == serverBookmarks.keys && filterName() == campaignName &&
                injected(UserPresets::class.java).tags.toSet() == serverTags &&
                storage.storedTimezoneList?.tzList?.map { it.code }?.toSet() == server.data.timezones.toSet()
        }

        synchronized(server.data) {
            // A bookmark added on the server side must show up after the next resume.
            serverBookmarks["Landers today"] = "report/lander?dateRange=today&include=ALL&sortKey=visits&sortDirection=desc"
            // Clearing the recorded requests leaves only those sent by the resume below.
            server.data.requests.clear()
        }
        pauseAndResume(home)
        // the names are filled in last, just before the time zones are checked
        AppTestHost.waitUntil { "Landers today" in vault.bookmarks.map { it.name } && filterName() == campaignName }
        val again = requests()
        assertTrue("GET /portal/startup" in again && "GET /portal/profile/preference" in again)
        // Time zones were loaded at the first resume and are not fetched again on the same day.
        assertFalse(again.any { it.startsWith("GET /portal/dictionary/timezone") })
    }

    @Test
    fun aResumeWhoseStartupHasNoPlanLogsOut() {
        val home = AppTestHost.logInAsOwner(server)
        // Waits for the tag request, so the first load is under way before the plan is removed.
        AppTestHost.waitUntil { requests().any { it.startsWith("GET /portal/tag") } }
        val session = injected(SessionManager::class.java)
        val accessId = injected(AppStorage::class.java).accessId
        // The next startup response then has no plan.
        synchronized(server.data) { server.data.account(AppTestHost.OWNER_EMAIL).plan = null }

        pauseAndResume(home)
        AppTestHost.waitUntil { shadowOf(home).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        assertTrue(home.isFinishing)
        // Logging out deletes the access key by its id, and the server then marks it revoked.
        assertTrue("DELETE /portal/auth/access/$accessId" in requests())
        assertTrue(session.authToken.isNullOrEmpty())
        assertTrue(server.data.accessKeys.first { it.id == accessId }.revoked)
    }

    @Test
    fun aNewSurveyFromRemoteConfigOpensOnce() {
        // a survey is offered only a day after the first launch
        injected(AppStorage::class.java).firstLaunchTime = LocalDateTime.now().minusDays(2)
        val home = AppTestHost.logInAsOwner(server)
        // the first resume fetches the remote config; whether it already knew the survey depends on earlier tests
        pauseAndResume(home)
        // The second resume must not start the survey again: exactly one SurveyActivity is counted
        // over both.
        pauseAndResume(home)
        // Drains every recorded start; nextStartedActivity gives null once none is left, which
        // ends the sequence.
        val started = generateSequence { shadowOf(home).nextStartedActivity }.toList()
        val surveys = started.filter { it.component?.className == SurveyActivity::class.java.name }
        assertEquals(1, surveys.size)
        assertEquals("app-feedback", surveys[0].getStringExtra(SurveyBaseActivity.EXTRA_SURVEY_ID))
    }

    /**
     * First TextView, depth first, whose whole text equals text.
     */
    private fun findText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /**
     * Matches views by simple class name, such as DayView and DirectionButton, and casts them to
     * T.
     */
    private fun <T : View> views(v: View, type: String): List<T> = if (v.javaClass.simpleName == type) listOf(v as T)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views<T>(g.getChildAt(it), type) } } ?: emptyList()

    @Test
    fun theRangeBarsCustomRangeAndSortReachTheReport() {
        val home = AppTestHost.logInAsOwner(server)
        tap(home, PageDefinition.REPORTS)
        var campaigns = findText(home.findViewById(R.id.viewpager), "Campaigns")!!
        // Climbs from the label to the first ancestor with a click listener, which is the entry to
        // tap.
        while (!campaigns.hasOnClickListeners()) campaigns = campaigns.parent as View
        campaigns.performClick()
        val report = AppTestHost.follow(home, ReportActivity::class.java)
        report.findViewById<View>(R.id.expandToggle).performClick()

        // the user touches the range spinner and picks "Custom": the dialog opens on today
        val spinner = report.findViewById<Spinner>(R.id.rangeSpinner)
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Picks by ordinal, so the spinner's items must be in TimeRangeType order.
        spinner.setSelection(TimeRangeType.CustomDateRange.ordinal)
        shadowOf(Looper.getMainLooper()).idle()
        // The picker is the report's only DateRangePickerDialog fragment.
        val dialog = report.supportFragmentManager.fragments.filterIsInstance<DateRangePickerDialog>().single().view!!
        shadowOf(Looper.getMainLooper()).idle()
        // the user unticks today, goes a month back and taps the first and the last day
        val calendar = dialog.findViewById<ViewGroup>(R.id.calendarView)
        views<CheckedTextView>(calendar, "DayView").single { it.isChecked }.performClick()
        // The first DirectionButton goes to the previous month.
        views<View>(calendar, "DirectionButton").first().performClick()
        // One second of looper time lets the month change finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val pager = calendar.findViewById<ViewGroup>(R.id.mcv_pager)
        // the pager scrolls as it is drawn
        pager.computeScroll()
        // The month on screen is the page whose left edge equals the pager's scroll position.
        val month = (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.left == pager.scrollX }
        // Hidden day cells are dropped, so "12" and "14" each match exactly one day.
        val days = views<TextView>(month, "DayView").filter { it.visibility == View.VISIBLE }
        listOf("12", "14").forEach { day -> days.single { it.text == day }.performClick() }
        val lastMonth = LocalDate.now().minusMonths(1)
        // Expected label in the medium date style, from the 12th to the 14th of last month.
        val shown = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).let { it.format(lastMonth.withDayOfMonth(12)) + " - " + it.format(lastMonth.withDayOfMonth(14)) }
        assertEquals(shown, dialog.findViewById<TextView>(R.id.dateRangeLabel).text.toString())
        dialog.findViewById<View>(R.id.ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(shown, report.findViewById<TextView>(R.id.range_from_to_text_view).text.toString())
        // The range is sent relative to today, with %2F as the encoded slash; to starts at the
        // 15th, one day past the last one picked. For example, 20 days after the 12th, from is
        // now-20d%2Fd and to is now-17d%2Fd.
        val from = "now-${ChronoUnit.DAYS.between(lastMonth.withDayOfMonth(12), LocalDate.now())}d%2Fd"
        val to = "now-${ChronoUnit.DAYS.between(lastMonth.withDayOfMonth(15), LocalDate.now())}d%2Fd"
        AppTestHost.waitUntil { requests().any { it.startsWith("GET /portal/report?") && "from=$from&" in it && "to=$to&" in it } }

        val sort = report.findViewById<Spinner>(R.id.orderingSpinner)
        sort.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Selects the index whose adapter item is Column.visits.
        sort.setSelection((0 until sort.adapter.count).single { sort.adapter.getItem(it) == Column.visits })
        // The sort request keeps the custom range's from.
        AppTestHost.waitUntil { requests().any { it.startsWith("GET /portal/report?") && "from=$from&" in it && "sort=visits&" in it } }

        // a new range is reported once, when the spinner is laid out
        val selected = mutableListOf<Int>()
        // Replaces the spinner's listener, so this selection only reaches the test's counter.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) { selected += position }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // The second argument turns off the selection animation.
        spinner.setSelection(TimeRangeType.Yesterday.ordinal, false)
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one callback, for Yesterday, once the looper is idle.
        assertEquals(listOf(TimeRangeType.Yesterday.ordinal), selected)
    }
}
