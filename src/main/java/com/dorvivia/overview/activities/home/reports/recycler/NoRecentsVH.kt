/*
 * Shows the empty-recent-reports message in an EmptyColleactionIndicatorItem view. create wraps a
 * fresh view, bind fills its title and subtitle, and the shape override draws the dark background
 * for every item.
 */
package com.dorvivia.overview.activities.home.reports.recycler

import android.content.Context
import android.widget.TextView
import com.dorvivia.overview.R

class NoRecentsVH(view : EmptyColleactionIndicatorItem) : ReportsAdapter.ShapeViewHolder(view) {

    companion object {
        fun create(context: Context): NoRecentsVH {
            val view = EmptyColleactionIndicatorItem(context)
            return NoRecentsVH(view)
        }
    }

    fun bind(){
        view.findViewById<TextView>(R.id.title).setText(R.string.recent_reports_empty_title)
        view.findViewById<TextView>(R.id.subtitle).setText(R.string.recent_reports_empty_subtitle)
    }

    override fun applyBackgroundShape(item: ReportEntity) {
        darkBackgroundShape(item, view)
    }
}
