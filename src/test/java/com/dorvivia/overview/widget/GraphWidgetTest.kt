/*
 * Robolectric tests for the graph home-screen widget. The test binds a widget id to
 * GraphWidgetProvider through the AppWidgetManager shadow and sends the update broadcast as a
 * launcher would, then reads the widget's view for labels, values and click targets. For the
 * logged-in cases, the test logs in through the real login screen and clears the recorded
 * requests. It then runs the WidgetService that the app started, because Robolectric only records
 * service starts. The values shown are checked against server.data.stats, summed over the campaign
 * and date range named by the widget's own aggregated report request.
 */
package com.dorvivia.overview.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.beltenex.needle.ApplicationInjected
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.home.HomeActivity
import com.dorvivia.overview.activities.login.LoginActivity
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.sharedUi.campaignListDialog.SelectEntityDialog
import com.dorvivia.overview.storage.AppStorage
import com.dorvivia.overview.stubserver.ReportEngine
import com.dorvivia.overview.stubserver.StatRow
import com.dorvivia.overview.stubserver.StubPlan
import com.dorvivia.overview.stubserver.StubServer
import com.dorvivia.overview.testing.AppTestHost
import com.dorvivia.overview.widget.config.WidgetConfigurationActivity
import com.dorvivia.overview.widget.elements.WidgetRouter
import okhttp3.HttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.ZoneId
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class GraphWidgetTest {

    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()
    private val widgetManager = AppWidgetManager.getInstance(app)
    /**
     * The component that each widget id in these tests is bound to and that update broadcasts are
     * addressed to.
     */
    private val provider = ComponentName(app, GraphWidgetProvider::class.java)

    @Before
    fun setUp() {
        server = AppTestHost.start()
    }

    @After
    fun tearDown() = AppTestHost.stop(server)

    /** Places the widget on the home screen at the given size and sends the update broadcast as the launcher host would. */
    private fun placeAndUpdate(widgetId: Int, widthDp: Int = 300, heightDp: Int = 200) {
        // Bound through the shadow, since there is no launcher host here to bind the id.
        shadowOf(widgetManager).bindAppWidgetId(widgetId, provider)
        // The size goes into the widget's options bundle as maximum width and height in dp.
        widgetManager.updateAppWidgetOptions(widgetId, Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, widthDp)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heightDp)
        })
        // setComponent makes the broadcast explicit, so it reaches GraphWidgetProvider only,
        // carrying the single id.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId)))
        // Delivers the broadcast on the main looper, so the provider's update has run before the
        // caller reads the view.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Null while no view has been applied for the id, so callers can poll before the first update.
     */
    private fun view(widgetId: Int): View? = shadowOf(widgetManager).getViewFor(widgetId)

    private fun label(widgetId: Int) = view(widgetId)?.findViewById<TextView>(R.id.widget_label)?.text?.toString()

    @Test
    fun withoutASessionTheWidgetShowsTheLoggedOutStateThatOpensLogin() {
        // No logIn() here, so the widget is updated with no session.
        placeAndUpdate(7)
        val view = view(7)!!
        assertEquals(app.getString(R.string.widget_error_logged_out), view.findViewById<TextView>(R.id.widget_label).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.widget_refreshButton).visibility)
        view.findViewById<View>(R.id.widget_frame).performClick()
        // The frame click is checked through the application's shadow, which records the activity
        // start instead of launching it.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    private fun text(widgetId: Int, id: Int) = view(widgetId)!!.findViewById<TextView>(id).text.toString()

    private fun logIn() {
        server.data.account(AppTestHost.OWNER_EMAIL).plan = StubPlan(code = "PRO", name = "Pro")
        // The plan must exist before logInAsOwner, which checks it; the Home screen it returns is
        // not needed and is finished.
        AppTestHost.logInAsOwner(server).finish()
        // Clears the login's requests so that later request checks see only what the widget sent.
        synchronized(server.data) { server.data.requests.clear() }
    }

    /** Runs the refresh service that the app started for the widget, as Android would. */
    private fun runStartedService(widgetId: Int, byUser: Boolean): WidgetService {
        // nextStartedService consumes the recorded start, so each call pairs with one start by the
        // app.
        val intent = shadowOf(app).nextStartedService
        assertEquals(WidgetService::class.java.name, intent.component?.className)
        assertEquals(widgetId, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        // The default is the opposite of byUser, so a missing extra fails the check in both cases.
        assertEquals(byUser, intent.getBooleanExtra(WidgetRouter.sManualRefresh, !byUser))
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, as Android would
        // after create().
        return Robolectric.buildService(WidgetService::class.java, intent).create().startCommand(0, 1).get()
    }

    private fun aggregatedRequests() = synchronized(server.data) { server.data.requests.filter { "/report/aggregated/" in it } }
        .map { HttpUrl.parse("http://server" + it.substringAfter(' '))!! }

    /** The sum of a column that the server holds for the range and campaign of an aggregated report request. */
    private fun serverSum(url: HttpUrl, column: (StatRow) -> Long): Long {
        // ZoneId.of throws if the request carries no tz parameter.
        val zone = ZoneId.of(url.queryParameter("tz"))
        val engine = ReportEngine(server.data)
        val from = engine.dateMath(url.queryParameter("from")!!, zone)
        val to = engine.dateMath(url.queryParameter("to")!!, zone)
        // Hours from "from" inclusive up to "to" exclusive, for the campaign in filter1Value only.
        return server.data.stats.filter {
            it.campaign.id == url.queryParameter("filter1Value") && !it.hour.isBefore(from) && it.hour.isBefore(to)
        }.sumOf(column)
    }

    @Test
    fun aWidgetConfiguredFromItsSettingsShowsTheServersSumsForItsCampaign() {
        logIn()
        placeAndUpdate(7, widthDp = 400)
        // The settings button is awaited because it appears only once the logged-in update has
        // been applied.
        AppTestHost.waitUntil { view(7)?.findViewById<View>(R.id.widget_settingsButton) != null }
        // Only the text after the first " - " is compared, so the default range must be today.
        assertEquals(app.getString(R.string.widget_range_today), text(7, R.id.widget_label).substringAfter(" - "))

        view(7)!!.findViewById<View>(R.id.widget_frame).performClick()
        // Reading nextStartedActivity removes the Home start, so the next read returns the
        // settings intent.
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        view(7)!!.findViewById<View>(R.id.widget_settingsButton).performClick()
        val settings = shadowOf(app).nextStartedActivity
        val configuration = Robolectric.buildActivity(WidgetConfigurationActivity::class.java, settings).setup().visible().get()

        // visits and clicks for the last seven days of the campaign with the most visits
        configuration.findViewById<View>(R.id.visitsCheckBox).performClick()
        // Visits is clicked first, which is why the stored columns and the widget's slots 1 and 2
        // come in that order.
        configuration.findViewById<View>(R.id.clicksCheckBox).performClick()
        configuration.findViewById<View>(R.id.widgetRangeWeek).performClick()
        configuration.findViewById<View>(R.id.widgetSingleCampaignRadio).performClick()
        configuration.findViewById<View>(R.id.singleCampaignActiveArea).performClick()
        val account = server.data.account(AppTestHost.OWNER_EMAIL)
        // The campaign with the most visits among the default client's stat rows; !! fails if that
        // client has no rows.
        val campaign = server.data.stats.filter { it.campaign.clientId == account.defaultClientId }
            .groupBy { it.campaign }.maxByOrNull { (_, rows) -> rows.sumOf { it.visits } }!!.key
        AppTestHost.waitUntil { ShadowDialog.getLatestDialog() is SelectEntityDialog }
        val campaigns = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.campaignSelectRecycler)
        // The dialog's list is not laid out under Robolectric; measuring it 1080 px wide and at
        // most 5000 px tall creates the child rows to click.
        campaigns.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
        campaigns.layout(0, 0, 1080, 5000)
        (0 until campaigns.childCount).map { campaigns.getChildAt(it) as TextView }.first { it.text == campaign.name }.performClick()
        configuration.findViewById<View>(R.id.widgetDoneButton).performClick()

        // single() also checks that configuring did not store a second widget.
        val stored = ApplicationInjected.globalLocator[AppStorage::class.java].widgetList.widgets.single()
        assertEquals(listOf(7, account.defaultClientId), listOf(stored.widgetId, stored.clientId))
        assertEquals(listOf(Column.visits, Column.clicks), stored.columns)
        assertEquals(WidgetTimeRange.THIS_WEEK, stored.timeRange)
        assertEquals(campaign.id, stored.singleCampaign?.id)
        assertEquals(Activity.RESULT_OK, shadowOf(configuration).resultCode)
        assertEquals(7, shadowOf(configuration).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))

        // Cleared again so the aggregated requests below can only come from the refresh service.
        synchronized(server.data) { server.data.requests.clear() }
        // byUser is false because the start came from the configuration step, not the refresh
        // button.
        runStartedService(7, byUser = false)
        AppTestHost.waitUntil { text(7, R.id.widget_label).endsWith(campaign.name) }
        assertEquals(app.getString(R.string.widget_range_week) + " - " + campaign.name, text(7, R.id.widget_label))
        // the range shown and the one before it, for the campaign
        val (current, previous) = aggregatedRequests()
        // The first request is taken as the shown range and the second as the one before it.
        listOf(current, previous).forEach {
            assertEquals(listOf("portal", "report", "aggregated", "day"), it.pathSegments())
            assertEquals(listOf("campaign", campaign.id), listOf(it.queryParameter("filter1"), it.queryParameter("filter1Value")))
        }
        // The previous range ends where the current one begins, so the two adjoin without a gap.
        assertEquals(current.queryParameter("from"), previous.queryParameter("to"))
        assertEquals(app.getString(R.string.column_visits), text(7, R.id.widget_label1))
        // Locale.US "%,d" groups thousands with commas, so 12345 is expected as "12,345".
        assertEquals(String.format(Locale.US, "%,d", serverSum(current) { it.visits }), text(7, R.id.widget_value1))
        assertEquals(app.getString(R.string.column_clicks), text(7, R.id.widget_label2))
        assertEquals(String.format(Locale.US, "%,d", serverSum(current) { it.clicks }), text(7, R.id.widget_value2))
    }

    @Test
    fun aServerErrorShowsItsStateAndRefreshUpdatesTheWidget() {
        logIn()
        // Without a plan, the server's answer is expected to put the widget in its backend error
        // state.
        server.data.account(AppTestHost.OWNER_EMAIL).plan = null
        placeAndUpdate(7)
        AppTestHost.waitUntil { label(7) == app.getString(R.string.widget_error_backend) }

        // The plan is restored first, so the refresh started by the next click gets data back.
        server.data.account(AppTestHost.OWNER_EMAIL).plan = StubPlan(code = "PRO", name = "Pro")
        view(7)!!.findViewById<View>(R.id.widget_refreshButton).performClick()
        val service = runStartedService(7, byUser = true)
        AppTestHost.waitUntil { label(7) != app.getString(R.string.widget_error_backend) }
        // Only the range part of the label is checked after the refresh, as in the configured
        // test.
        assertEquals(app.getString(R.string.widget_range_today), text(7, R.id.widget_label).substringAfter(" - "))
        // the refresh done, the service stops itself
        AppTestHost.waitUntil(5000) { shadowOf(service).isStoppedBySelf }
    }
}
