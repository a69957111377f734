/*
 * Models a section header row in the reports list: which section it heads, whether that section is
 * expanded, and position flags that default to first and not last.
 */
package com.dorvivia.overview.activities.home.reports.recycler

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import com.dorvivia.overview.R

data class LabelEntity(val config: LabelEntity.LabelConfig, val expanded : Boolean,
                       override val isFirstItem: Boolean = true,
                       override val isLastItem: Boolean = false) : ReportEntity() {

    /**
     * Each section pairs a title string with an icon drawable, which the header view shows.
     */
    enum class LabelConfig (@StringRes val nameRes : Int, @DrawableRes val iconRes : Int){
        NewReport(R.string.create_new_report, R.drawable.ic_new_report),
        RecentReports(R.string.recent_reports, R.drawable.ic_recent_report),
        Bookmarks(R.string.bookmarks, R.drawable.ic_bookmark)
    }
}
