/*
 * Builds and fills the header row view for a report section. create inflates the layout with
 * full-width, wrap-height params and a top margin. bind shows the section's title and icon, with
 * an up or down arrow for its expansion state. The shape override gives expanded headers the dark
 * background.
 */
package com.dorvivia.overview.activities.home.reports.recycler

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvivia.overview.R
import com.dorvivia.overview.sharedUi.helpers.ResCache
import kotlinx.android.synthetic.main.view_recent_report_label.view.*

class LabelVH(view : View) : ReportsAdapter.ShapeViewHolder(view) {

    override fun applyBackgroundShape(item: ReportEntity){
        // The cast assumes this holder only receives LabelEntity items; any other entity type
        // throws ClassCastException here.
        if((item as LabelEntity).expanded){
            darkBackgroundShape(item, view)
        } else {
            super.applyBackgroundShape(item)
        }
    }

    companion object {
        fun create(context: Context) : LabelVH {
            // The layout is inflated with no parent, so the layout params are built and set by
            // hand below.
            val view = LayoutInflater.from(context).inflate(R.layout.view_recent_report_label, null)
            val layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(0, ResCache.cachedPixels(R.dimen.default_app_padding, view.context), 0, 0)
            view.layoutParams = layoutParams
            return LabelVH(view)
        }
    }

    fun bind(item: LabelEntity, callback: ReportsAdapter.Callback){
        view.labelName.setText(item.config.nameRes)
        view.labelExpandIcon.setImageResource(
                if(item.expanded) R.drawable.ic_tick_up
                else R.drawable.ic_tick_down
        )
        view.labelIcon.setImageResource(item.config.iconRes)
        // The icon and title take selected state from expansion, so state-dependent resources on
        // them follow it.
        view.labelIcon.isSelected = item.expanded
        view.labelName.isSelected = item.expanded
        // Each bind replaces the click listener, so a recycled view reports the item it currently
        // shows.
        view.setOnClickListener { callback.onLabelClick(item) }
    }
}
