/*
 * Binds a FilterListItem to a FilterItemTile in a RecyclerView. The tile shows the filter's row
 * name and a label built from its inner filter plus the custom variables the callback supplies.
 * The remove button's click is passed back through FilterCallback. create builds the holder around
 * a new tile made from the parent's context.
 */
package com.dorvivia.overview.activities.report.list.ui.filterItem

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.dorvivia.overview.activities.report.list.FilterListItem
import com.dorvivia.overview.activities.report.list.ListItem
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.model.reports.ReportFilter
import com.dorvivia.overview.sharedUi.modelExtensions.getName
import com.dorvivia.overview.sharedUi.reusable.FilterItemTile

class FilterListItemViewHolder(val view: FilterItemTile) : RecyclerView.ViewHolder(view) {

    fun bind(item: ListItem, callback: FilterCallback?) {

        // Other ListItem types leave the tile untouched, so a recycled holder keeps whatever an
        // earlier bind wrote.
        if (item is FilterListItem) {

            // Falls back to the id, then to the literal "Unknown" when both rowName and id are
            // null.
            view.filter = item.filter.rowName ?: (item.filter.id ?: "Unknown")

            // A null callback or null variable list becomes an empty list, so getName still runs;
            // a colon is appended to the name.
            view.grouping = "${item.filter.filter.getName(view.context, callback?.getVariables() ?: emptyList())}:"

            view.removeVisible = item.deletable

            view.onRemoveClicked = { callback?.onFilterRemove(item.filter) }
        }
    }

    interface FilterCallback {

        fun getVariables(): List<CustomVariableResource>?

        fun onFilterRemove(filter: ReportFilter)
    }

    companion object {

        fun create(parent: ViewGroup) = FilterListItemViewHolder(FilterItemTile(parent.context))
    }
}
