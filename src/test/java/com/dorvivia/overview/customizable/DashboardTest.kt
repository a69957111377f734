/*
 * Robolectric end-to-end tests of the Home dashboard's customizable widgets against a StubServer:
 * adding and customizing a widget, abandoning a customization, removing with undo, and reordering
 * by drag. Each test logs in as the owner, whose account gets a PRO plan in setUp, then polls with
 * AppTestHost.waitUntil until the adapter's widget items have loaded. The helpers find views by
 * walking the view tree and force a fixed 1080×1920 layout so that the RecyclerView creates its
 * children. They also drain the main looper after each action. Results are checked both on screen
 * and in the widget store read back for the current client and profile.
 */
package com.dorvivia.overview.customizable

import android.app.Activity
import android.os.SystemClock
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.beltenex.needle.ApplicationInjected
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.home.HomeActivity
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.customizable.customization.CustomizationActivity
import com.dorvivia.overview.customizable.recycler.CustomizableWidgetAdapter
import com.dorvivia.overview.customizable.recycler.WidgetData
import com.dorvivia.overview.customizable.store.WidgetSharedPreferencesStore
import com.dorvivia.overview.customizable.widgets.chart.ChartWidgetData
import com.dorvivia.overview.customizable.widgets.totals.TotalsWidgetData
import com.dorvivia.overview.model.EventBusMessageEvent
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnData
import com.dorvivia.overview.stubserver.StubPlan
import com.dorvivia.overview.stubserver.StubServer
import com.dorvivia.overview.testing.AppTestHost
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    /**
     * Assigned in setUp and handed back to AppTestHost.stop in tearDown.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = AppTestHost.start()
        // The plan is set before any test logs in.
        server.data.account(AppTestHost.OWNER_EMAIL).plan = StubPlan(code = "PRO", name = "Pro")
    }

    @After
    fun tearDown() = AppTestHost.stop(server)

    /**
     * single() fails the test if there is no dashboard fragment or more than one.
     */
    private fun dashboard(home: HomeActivity) =
        home.supportFragmentManager.fragments.filterIsInstance<CustomizableFragment>().single()

    /**
     * view!! holds only once the fragment has created its view, which happens after login.
     */
    private fun recycler(home: HomeActivity) = dashboard(home).view!!.all<CustomizableRecycler>().single()

    /**
     * Non-widget adapter items are dropped, such as the add button that follows the widgets.
     */
    private fun widgets(home: HomeActivity) =
        (recycler(home).adapter as CustomizableWidgetAdapter).items.filterIsInstance<WidgetData>()

    /** The widgets kept for the logged-in client and profile, read back from the preferences. */
    private fun storedWidgets(): List<WidgetData> {
        // The store key is "clientId-profileId"; with no current profile the template writes
        // "null" for the id.
        val session = ApplicationInjected.globalLocator[SessionManager::class.java]
        return WidgetSharedPreferencesStore.fromConfig(RuntimeEnvironment.getApplication(),
            "${session.currentClientId}-${session.currentProfile?.id}").widgets
    }

    /** The view of the list item at [position], scrolled to and laid out. */
    private fun itemAt(list: RecyclerView, position: Int): View {
        var item: View? = null
        // A RecyclerView creates holders only for laid-out positions, so scrolling and laying out
        // repeat until the holder for position exists.
        AppTestHost.waitUntil {
            list.scrollToPosition(position)
            layOut(list)
            item = list.findViewHolderForAdapterPosition(position)?.itemView
            item != null
        }
        return item!!
    }

    /**
     * The first idle applies pending adapter and view updates. The measure and layout at a fixed
     * screen size give the views real bounds, and the second idle runs whatever layout posted.
     */
    private fun layOut(view: View) {
        ShadowLooper.idleMainLooper()
        view.rootView.let {
            it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            it.layout(0, 0, 1080, 1920)
        }
        ShadowLooper.idleMainLooper()
    }

    /** Clicks the item of a list that shows [text]. */
    private fun clickItem(list: RecyclerView, text: String) {
        // Layout comes first so that childCount covers the visible items. first throws if no item
        // shows the text, and only on-screen items can match.
        layOut(list)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { item -> item.all<TextView>().any { it.text.toString() == text } }
            .performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aWidgetAddedAndCustomizedIsSavedAndShownAfterARestart() {
        val home = AppTestHost.logInAsOwner(server)
        // The owner starts with two widgets, "Chart" and "Numbers in total", as the later
        // assertions show.
        AppTestHost.waitUntil { widgets(home).size == 2 }

        // add a totals widget from the add button at the end of the list
        (itemAt(recycler(home), 2) as ViewGroup).getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        val addDialog = home.supportFragmentManager.findFragmentByTag("AddNewWidgetDialog") as DialogFragment
        clickItem(addDialog.view!!.findViewById<RecyclerView>(R.id.recycler), home.getString(R.string.widget_numbers))
        // Besides the count, the new widget's first data request must have finished before it is
        // opened.
        AppTestHost.waitUntil { widgets(home).size == 3 && !widgets(home)[2].state.hasPendingRequest }

        // open its customization
        itemAt(recycler(home), 2).findViewById<View>(R.id.customizeLabel).performClick()
        // Robolectric records activities started for result instead of launching them, so the
        // customization activity is built by hand from the recorded intent.
        val request = shadowOf(home).nextStartedActivityForResult
        val customization = Robolectric.buildActivity(CustomizationActivity::class.java, request.intent).setup().visible().get()

        customization.findViewById<View>(R.id.changeNameButton).performClick()
        ShadowLooper.idleMainLooper()
        val nameDialog = customization.supportFragmentManager.findFragmentByTag("ChangeNameDialog") as DialogFragment
        nameDialog.view!!.findViewById<EditText>(R.id.nameEditText).setText("Team totals")
        nameDialog.view!!.findViewById<View>(R.id.saveButton).performClick()

        // This style is later checked as ViewStyle.SINGLE_LINE.
        customization.findViewById<View>(R.id.radioStyle1).performClick()
        clickItem(customization.findViewById<RecyclerView>(R.id.columnsRecycler), customization.getString(R.string.column_visits))

        // an entity filter: a grouping, then one of the server's entities of that grouping
        customization.findViewById<View>(R.id.addFilterButton).performClick()
        clickItem(ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.groupingRecycler), customization.getString(R.string.groupBy_campaign_plural))
        AppTestHost.waitUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.campaignSelectRecycler) != null }
        val account = server.data.account(AppTestHost.OWNER_EMAIL)
        // The campaign is the first non-archived one of the owner's default client, and it is
        // picked in the list by its name.
        val campaign = server.data.campaigns.first { it.clientId == account.defaultClientId && !it.archived }
        clickItem(ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.campaignSelectRecycler), campaign.name)

        // a text search: the criteria no longer fit an aggregated report, so the charts go off
        customization.findViewById<EditText>(R.id.queryEditText).setText("Games")
        // This advances the main looper by a second, so delayed handling of the typed query runs
        // before saving.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        // Saving goes through the toolbar menu's save action, which must end with RESULT_OK.
        customization.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.save, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(customization).resultCode)
        // The result is handed back to home by hand, as Robolectric does not deliver it.
        shadowOf(home).receiveResult(request.intent, shadowOf(customization).resultCode, shadowOf(customization).resultIntent)

        // the Home screen started again shows the widgets as they were saved
        home.finish()
        val again = Robolectric.buildActivity(HomeActivity::class.java).setup().visible().get()
        AppTestHost.waitUntil { widgets(again).size == 3 }
        assertEquals(listOf("Chart", "Numbers in total", "Team totals"), widgets(again).map { it.name })
        val shownTitle = itemAt(recycler(again), 2).findViewById<TextView>(R.id.title).text.toString()
        assertEquals("Team totals", shownTitle)
        val stored = storedWidgets()
        assertEquals(listOf(ChartWidgetData::class, TotalsWidgetData::class, TotalsWidgetData::class), stored.map { it::class })
        val totals = stored[2] as TotalsWidgetData
        assertEquals(ReportColumnData.ViewStyle.SINGLE_LINE, totals.itemStyle)
        assertEquals(setOf(Column.profit, Column.cost, Column.clicks), totals.columns)
        // The entity filter pairs the campaign grouping with the picked campaign's id.
        assertEquals(listOf(GroupBy.campaign to campaign.id), totals.criteria!!.filters.list.map { it.filter to it.id })
        assertEquals("Games", totals.criteria!!.filter)
        assertFalse(totals.showCharts)
    }

    @Test
    fun leavingTheCustomizationWithoutSavingKeepsTheWidgetAsItWas() {
        val home = AppTestHost.logInAsOwner(server)
        AppTestHost.waitUntil { widgets(home).size == 2 }
        itemAt(recycler(home), 0).findViewById<View>(R.id.customizeLabel).performClick()
        val request = shadowOf(home).nextStartedActivityForResult

        // nothing changed: back leaves at once
        val unchanged = Robolectric.buildActivity(CustomizationActivity::class.java, request.intent).setup().visible().get()
        unchanged.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(unchanged.isFinishing)

        // a new chart size: back asks first, and leaving without saving drops it
        val changed = Robolectric.buildActivity(CustomizationActivity::class.java, request.intent).setup().visible().get()
        clickItem(changed.findViewById<RecyclerView>(R.id.chartSizeRecycler), changed.getString(R.string.size_big))
        changed.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertFalse(changed.isFinishing)
        val prompt = changed.supportFragmentManager.findFragmentByTag("ExitWithoutSaveDialogPrompt") as DialogFragment
        // The cancel button of the exit prompt leaves without saving, which finishes the activity.
        prompt.view!!.findViewById<View>(R.id.cancelButton).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(changed.isFinishing)
        shadowOf(home).receiveResult(request.intent, shadowOf(changed).resultCode, shadowOf(changed).resultIntent)

        assertEquals(Activity.RESULT_CANCELED, shadowOf(changed).resultCode)
        // The chart keeps its MEDIUM size both on screen and in the store.
        assertEquals(listOf(ChartWidgetData.Size.MEDIUM), widgets(home).filterIsInstance<ChartWidgetData>().map { it.chartSize })
        assertEquals(listOf(ChartWidgetData.Size.MEDIUM), storedWidgets().filterIsInstance<ChartWidgetData>().map { it.chartSize })
    }

    /** The windows shown over the activity, the popup menus among them. */
    private fun windows(activity: Activity) = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views

    @Test
    fun aRemovedWidgetComesBackWithUndoAndADraggedOneStaysWhereItIsDropped() {
        val home = AppTestHost.logInAsOwner(server)
        AppTestHost.waitUntil { widgets(home).size == 2 && widgets(home).none { it.state.hasPendingRequest } }

        // the menu is opened while the widgets reload (the network came back), and used once they have reloaded
        synchronized(server.data) {
            EventBus.getDefault().post(EventBusMessageEvent.GOT_NETWORK)
            AppTestHost.waitUntil { widgets(home).all { it.state.hasPendingRequest } }
            itemAt(recycler(home), 0).findViewById<View>(R.id.more).performClick()
            ShadowLooper.idleMainLooper()
        }
        AppTestHost.waitUntil { widgets(home).none { it.state.hasPendingRequest } }
        // The last window added is taken as the popup, and its single ListView as the menu.
        val menu = windows(home).last().tree().filterIsInstance<ListView>().single()
        // The remove entry is located by item id, not by position, so menu order does not matter.
        val remove = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == R.id.remove }
        menu.performItemClick(null, remove, menu.adapter.getItemId(remove))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Numbers in total"), widgets(home).map { it.name })
        assertEquals(listOf("Numbers in total"), storedWidgets().map { it.name })

        // The restore button is found by its text anywhere in the decor view's tree.
        home.window.decorView.tree().filterIsInstance<Button>().single { it.text.toString() == home.getString(R.string.restore) }.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Chart", "Numbers in total"), widgets(home).map { it.name })
        assertEquals(listOf(ChartWidgetData::class, TotalsWidgetData::class), storedWidgets().map { it::class })

        // a long press on the chart, then a drag below the totals
        val list = recycler(home)
        val chart = itemAt(list, 0)
        val totals = itemAt(list, 1)
        // The drag starts at the chart's centre and holds past the long-press timeout. It then
        // moves in 20-pixel steps, laid out after each step, until it is 10 pixels below the
        // totals item.
        val x = chart.width / 2f
        var y = chart.top + chart.height / 2f
        val start = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0))
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100L, TimeUnit.MILLISECONDS)
        while (y < totals.bottom + 10) {
            y += 20
            list.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0))
            layOut(list)
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        // Two seconds of looper time let the drop settle before order and storage are checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(listOf("Numbers in total", "Chart"), widgets(home).map { it.name })
        assertEquals(listOf("Numbers in total", "Chart"), storedWidgets().map { it.name })
    }
}

/**
 * Pre-order walk: the view itself, then each child's subtree depth first.
 */
private fun View.tree(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

/**
 * reified lets the walk filter by the caller's view type without passing a class.
 */
private inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()
