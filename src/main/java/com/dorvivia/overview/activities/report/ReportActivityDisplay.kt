/*
 * Implements the report screen's display against a BaseActivity's toolbar, pull-to-refresh layout,
 * grouping button and touch-logging layout. init wires each view listener to a callback property,
 * and since the listeners read those properties only when an event fires, a caller may assign them
 * before or after init. init expects the activity's layout with these ids to be in place already,
 * because a listener set on a missing view would throw. Title and grouping-button content come
 * from setGroupingName.
 */
package com.dorvivia.overview.activities.report

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.R
import com.dorvivia.overview.baseComponents.BaseActivity
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.sharedUi.HorizontalFab
import com.dorvivia.overview.sharedUi.modelExtensions.icon
import com.dorvivia.overview.sharedUi.modelExtensions.getPluralName
import com.dorvivia.overview.sharedUi.reusable.TouchEventLoggingFrameLayout

class ReportActivityDisplay(private val activity : BaseActivity) : ReportDisplay, ApplicationInjected {
    /**
     * Resolved through NeedleLocator on first use and cached after that.
     */
    private val stats : StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    /**
     * Set by the touch-logging layout wired in init; both stay 0 until the first touch.
     */
    override var lastTouchX = 0
    override var lastTouchY = 0
    /**
     * No-op defaults, so events that arrive before a caller assigns a handler do nothing.
     */
    override var onRefresh  = {}
    override var onSearch   = {}
    override var onNavigationItemClick = {}
    override var onFabClick = {}

    override fun createMenu(menu: Menu) {
        activity.menuInflater.inflate(R.menu.menu_report, menu)
    }

    override fun init() {
        activity.setSupportActionBar(activity.findViewById<Toolbar>(R.id.toolbar))
        activity.supportActionBar?.setHomeButtonEnabled(true)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setDisplayShowHomeEnabled(true)

        // Returns true for every menu item, so all items count as handled even though only search
        // triggers a callback.
        activity.findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            if (it.itemId == R.id.menu_search) onSearch()
            true
        }

        activity.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity.stats.reportEvent("nav_c_arrowBack")
            onNavigationItemClick()
        }

        activity.findViewById<SwipeRefreshLayout>(R.id.mainRefreshLayout).setOnRefreshListener {
            stats.reportEvent("ua_c_refresh", "source" to "pull")
            onRefresh()
            // Cleared as soon as onRefresh returns, so the spinner does not wait for any work that
            // onRefresh starts without blocking.
            activity.findViewById<SwipeRefreshLayout>(R.id.mainRefreshLayout).isRefreshing = false
        }

        activity.findViewById<HorizontalFab>(R.id.groupingFab).setOnClickListener { onFabClick() }
        activity.findViewById<TouchEventLoggingFrameLayout>(R.id.touchLoggingLayout)
            .onNewTouchCoordinates = { x, y -> lastTouchX = x; lastTouchY = y }
    }

    override fun postDelayed(action: () -> Unit, delayMillis: Long) {
        // Runs the action through the refresh layout's message queue.
        activity.findViewById<SwipeRefreshLayout>(R.id.mainRefreshLayout).postDelayed({ action() }, delayMillis)
    }

    override fun setGroupingName(groupings: List<GroupBy>, variables: List<CustomVariableResource>) {
        // Exactly one grouping titles the screen with its plural name; zero or two and more, e.g.
        // [date, product], fall back to the generic report string.
        val pluralName = if (groupings.size == 1) groupings.first().getPluralName(activity, variables)
        else activity.resources.getString(R.string.report)

        activity.supportActionBar?.setTitle(pluralName)
        activity.findViewById<HorizontalFab>(R.id.groupingFab)
            .updateContent(ArrayList(groupings.map { it.icon }), pluralName)
    }

    override fun showTotalsPopupMenu(view: View, onAdd: () -> Unit) {
        PopupMenu(activity, view).apply {
            menuInflater.inflate(R.menu.totals_menu, menu)
            setOnMenuItemClickListener {
                // Only the add-to-dashboard item calls onAdd; every click is still reported as
                // handled.
                if (it.itemId == R.id.addTotalsToDashboard) onAdd()
                true
            }
            show()
        }
    }

    override fun updateFabToggle(bottomSheetExpanded: Boolean) {
        activity.findViewById<HorizontalFab>(R.id.groupingFab).updateExpandedIcon(bottomSheetExpanded)
    }
}
