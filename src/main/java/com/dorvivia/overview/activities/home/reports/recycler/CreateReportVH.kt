/*
 * Binds the row for starting a new report from a grid of groupings. A grouping click asks the
 * adapter callback to create a report with the clicked grouping. It then resets the helper to the
 * item's categories with an empty selection.
 */
package com.dorvivia.overview.activities.home.reports.recycler

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.dorvivia.overview.R
import com.dorvivia.overview.sharedUi.groupingSelector.GroupingRecyclerHelper

class CreateReportVH(view: View) : ReportsAdapter.ShapeViewHolder(view) {
    fun bind(item: NewReport, callback: ReportsAdapter.Callback) {
        // A fresh helper and click handler replace the previous ones on every bind.
        val helper = GroupingRecyclerHelper(view.findViewById(R.id.dialogGroupingRecycler), 4)
        helper.onGroupingClicked = { groups ->
            // Single selection: the list holds the one grouping clicked.
            callback.onCreateNewReport(groups.first())
            helper.setGroupBy(item.categories, listOf(), item.variables)
        }
        helper.init()
        helper.setGroupBy(item.categories, listOf(), item.variables)
    }

    companion object {
        fun create(context: Context) =
            CreateReportVH(LayoutInflater.from(context).inflate(R.layout.view_recent_report_create_new_with_groupings, null).apply {
                layoutParams = RecyclerView.LayoutParams(
                    MATCH_PARENT, WRAP_CONTENT)
            })

    }
}
