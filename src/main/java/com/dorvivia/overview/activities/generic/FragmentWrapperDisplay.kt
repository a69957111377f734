/*
 * Turns a BaseActivity's toolbar into a back-enabled action bar and routes its back arrow and
 * pull-to-refresh gesture to replaceable callbacks.
 */
package com.dorvivia.overview.activities.generic

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.Toolbar

import com.dorvivia.overview.R
import com.dorvivia.overview.baseComponents.BaseActivity

class FragmentWrapperDisplay(val activity: BaseActivity) {

  /**
   * Listeners read these properties at each event, so assigning them after init still takes
   * effect.
   */
  var onRefresh: () -> Unit = {}
  var onNavigationUp: () -> Unit = {}

  /**
   * Call only once the activity's content view holds R.id.toolbar and R.id.refreshLayout, since
   * both are looked up without null checks.
   */
  fun init(titleRes: Int) {
    activity.apply {
      setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
      supportActionBar?.setHomeButtonEnabled(true)
      supportActionBar?.setDisplayHomeAsUpEnabled(true)
      supportActionBar?.setDisplayShowHomeEnabled(true)
      supportActionBar?.setTitle(titleRes)
      findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
        onNavigationUp()
        stats.reportEvent("nav_c_arrowBack")
      }
      findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
        onRefresh()
        // The spinner is cleared as soon as onRefresh returns, without waiting for any
        // asynchronous work it starts.
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
      }
    }
  }

  fun updateTitle(title: String) {
    activity.apply {
      supportActionBar?.setTitle(title)
    }
  }
}
