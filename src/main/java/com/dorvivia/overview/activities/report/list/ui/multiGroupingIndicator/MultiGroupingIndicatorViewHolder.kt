/*
 * Binds a MultigroupingIndicatorListItem to a MultiGroupingIndicatorTile. It uses
 * FilterListItemViewHolder's FilterCallback only to get the custom variables used to name each
 * grouping.
 */
package com.dorvivia.overview.activities.report.list.ui.multiGroupingIndicator

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.dorvivia.overview.activities.report.list.ListItem
import com.dorvivia.overview.activities.report.list.MultigroupingIndicatorListItem
import com.dorvivia.overview.activities.report.list.ui.filterItem.FilterListItemViewHolder
import com.dorvivia.overview.sharedUi.modelExtensions.getName

class MultiGroupingIndicatorViewHolder(val view: MultiGroupingIndicatorTile) : RecyclerView.ViewHolder(view) {

    fun bind(item: ListItem, callback: FilterListItemViewHolder.FilterCallback?) {

        // Other item types leave the tile's previous text in place.
        if (item is MultigroupingIndicatorListItem) {

            // Each grouping is named with getName and the names are joined with " & ", so
            // groupings named A and B show "A & B"; an empty list gives an empty string.
            view.groupings = item.groupings.map { it.getName(view.context, callback?.getVariables() ?: emptyList()) }
                    .joinToString(" & ")
        }
    }

    companion object {

        fun create(parent: ViewGroup) = MultiGroupingIndicatorViewHolder(MultiGroupingIndicatorTile(parent.context))
    }
}
