/*
 * Connects the reports screen to the fragment's RecyclerView and its touch-logging layout. init
 * installs a linear layout manager, the adapter wired to the controller callbacks, and an item
 * animator, and it keeps the latest touch point in lastTouchX and lastTouchY. setRecentReports
 * swaps the adapter items and then repaints row backgrounds after layout. Every method
 * dereferences fragment.view with !!, so it throws if the fragment has no view, and init must run
 * before the others.
 */
package com.dorvivia.overview.activities.home.reports

import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.dorvivia.overview.R
import com.dorvivia.overview.activities.home.reports.recycler.BookmarkEntity
import com.dorvivia.overview.activities.home.reports.recycler.LabelEntity
import com.dorvivia.overview.activities.home.reports.recycler.LabelEntity.LabelConfig
import com.dorvivia.overview.activities.home.reports.recycler.RecentReportEntity
import com.dorvivia.overview.activities.home.reports.recycler.ReportEntity
import com.dorvivia.overview.activities.home.reports.recycler.ReportsAdapter
import com.dorvivia.overview.sharedUi.reusable.ScaleInAnimatorIgnoringOnChange
import com.dorvivia.overview.sharedUi.reusable.TouchEventLoggingFrameLayout

import timber.log.Timber

class ReportsDisplay(private val fragment: Fragment) {
    /**
     * Assigned only in init. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var recentReportsAdapter: ReportsAdapter

    /**
     * Stays 0 until the touch layout reports its first touch. These values feed the revelation
     * coordinates.
     */
    var lastTouchX: Int = 0
    var lastTouchY: Int = 0

    private fun refreshBackgroundForRecentsAndBookmarks(reports: List<ReportEntity>) {
        val recycler = fragment.view!!.findViewById<RecyclerView>(R.id.recentReportsRecycler)
        // The layout manager is read before posting, and the post runs after the recycler
        // processes the new items.
        val lm = recycler.layoutManager
        recycler.post {
            try {
                reports.forEachIndexed { i, r ->
                    if (r is RecentReportEntity || r is BookmarkEntity) {
                        // Only rows with a view get their background reset. Off-screen positions
                        // return null and are skipped.
                        val view = lm?.findViewByPosition(i)
                        if (view != null) {
                            ReportsAdapter.ShapeViewHolder.defaultBakgroundShape(reports[i], view)
                        }
                    }
                }
            } catch (e: Exception) {
                // Exceptions are logged instead of propagated, so a failed repaint cannot crash
                // the posted task.
                Timber.e(e)
            }
        }
    }

    // Center of the recent reports label in window coordinates, if it is visible
    fun getRecentReportsLabelPosition(): Pair<Int, Int>? {
        // Searches the adapter's current items, so the result reflects the last list passed to
        // setRecentReports.
        val pos = recentReportsAdapter.items.indexOfFirst { it is LabelEntity && it.config == LabelConfig.RecentReports }
        val view = fragment.view!!.findViewById<RecyclerView>(R.id.recentReportsRecycler).layoutManager?.findViewByPosition(pos)
        return if (view != null) {
            val location = IntArray(2)
            view.getLocationInWindow(location)
            // Returns the view's centre. For a view at (100, 400) that is 200 wide and 60 tall,
            // the result is (200, 430).
            Pair(location[0] + view.width / 2, location[1] + view.height / 2)
        }
        else null
    }

    fun init(reportCallback: ReportsAdapter.Callback) {
        fragment.view!!.findViewById<RecyclerView>(R.id.recentReportsRecycler).run {
            layoutManager = LinearLayoutManager(fragment.context)
            recentReportsAdapter = ReportsAdapter(emptyList(), reportCallback)
            adapter = recentReportsAdapter
            itemAnimator = ScaleInAnimatorIgnoringOnChange()
        }

        // The callback overwrites both coordinates on each touch, so only the most recent point is
        // kept.
        fragment.view!!.findViewById<TouchEventLoggingFrameLayout>(R.id.touchLoggingLayout)
                .onNewTouchCoordinates = { x: Int, y: Int ->
                    lastTouchX = x
                    lastTouchY = y
                }
    }

    fun setRecentReports(reports: List<ReportEntity>) {
        // Items are updated before the background pass, which indexes the same list by adapter
        // position.
        recentReportsAdapter.updateItems(reports)
        refreshBackgroundForRecentsAndBookmarks(reports)
    }

}
