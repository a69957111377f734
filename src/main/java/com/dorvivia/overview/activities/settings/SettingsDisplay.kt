/*
 * Wires the settings screen's views for a BaseActivity. init makes the toolbar the action bar with
 * an up arrow, and it forwards up-clicks and swipe-to-refresh to onNavigationUp and onRefresh.
 * Both callbacks stay no-ops until the activity assigns them. displaySingleSection expands one
 * collapsible section and collapses the other.
 */
package com.dorvivia.overview.activities.settings

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.Toolbar
import com.dorvivia.overview.R
import com.dorvivia.overview.baseComponents.BaseActivity
import com.dorvivia.overview.sharedUi.reusable.CollapsableFrameLayout

class SettingsDisplay(val activity: BaseActivity) {

    var onNavigationUp: () -> Unit = {}
    var onRefresh: () -> Unit = {}

    fun displaySingleSection(section: SettingsActivity.Routing) {
        when (section) {
            SettingsActivity.Routing.ACCOUNT -> {
                activity.findViewById<CollapsableFrameLayout>(R.id.notificationSettingsCollapsableLayout).collapse()
                activity.findViewById<CollapsableFrameLayout>(R.id.accountCollapsableLayout).expand()
            }
            SettingsActivity.Routing.NOTIFICATIONS -> {
                activity.findViewById<CollapsableFrameLayout>(R.id.notificationSettingsCollapsableLayout).expand()
                activity.findViewById<CollapsableFrameLayout>(R.id.accountCollapsableLayout).collapse()
            }
        }
    }

    /**
     * Must run after setContentView, since every view here is found by id.
     */
    fun init() {
        activity.setSupportActionBar(activity.findViewById(R.id.toolbar))
        activity.supportActionBar?.setHomeButtonEnabled(true)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setDisplayShowHomeEnabled(true)
        activity.supportActionBar?.setTitle(R.string.menu_settings)
        activity.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // The callback is read at click time, so a value assigned after init still takes
            // effect.
            onNavigationUp()
            activity.stats.reportEvent("nav_c_arrowBack")
        }
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            onRefresh()
            // The spinner is cleared as soon as onRefresh returns, so it never waits for the
            // refresh work itself.
            activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }

}
