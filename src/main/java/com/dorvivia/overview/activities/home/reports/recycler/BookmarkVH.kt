/*
 * Fills a reports row from a BookmarkEntity, reusing the recent-report layout. It sets a star icon
 * and the name, hides the remove button and sends clicks to the adapter callback. A description
 * line appears only when the bookmark's criteria have filters.
 */
package com.dorvivia.overview.activities.home.reports.recycler

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.joanzapata.iconify.widget.IconTextView
import com.dorvivia.overview.R

class BookmarkVH(view: View) : ReportsAdapter.ShapeViewHolder(view) {

    fun bind(item: BookmarkEntity, callback: ReportsAdapter.Callback) {

        view.findViewById<ImageView>(R.id.reportGroupingImage).setImageResource(R.drawable.ic_gold_star)

        view.findViewById<TextView>(R.id.reportName).apply {
            text = item.name
        }

        // Bookmark rows never show the remove button.
        view.findViewById<ImageButton>(R.id.reportRemove).apply {
            visibility = View.GONE
        }

        view.setOnClickListener { callback.onBookmarkClick(item) }

        // Visibility is set in both branches because recycled holders can arrive with the state of
        // an earlier item.
        if (item.criteria.filters.list.isEmpty()) {
            view.findViewById<IconTextView>(R.id.description).visibility = View.GONE
        } else {
            view.findViewById<IconTextView>(R.id.description).run {
                visibility = View.VISIBLE
                // The text is built by RecentReportVH's helper, so bookmark and recent-report
                // descriptions share one format.
                text = RecentReportVH.buildDescription(view.context, item.criteria, callback.variables, true)
            }
        }
    }

    companion object {
        fun create(context: Context): BookmarkVH {
            // Inflating with a null parent drops the root's layout params, so RecyclerView params
            // are set below: full width, wrap height.
            val view = LayoutInflater.from(context).inflate(R.layout.view_recent_report, null)
            view.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            return BookmarkVH(view)
        }
    }
}
