/*
 * Lists report filters as FilterItemTile rows in a RecyclerView. A tile's remove action calls
 * removeFilter, which passes the shortened list through updateItems to recompute which rows are
 * deletable and redraw them, then fires onRemove. Assigning items directly skips that recompute
 * and refresh.
 */
package com.dorvivia.overview.customizable.customization

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.sharedUi.modelExtensions.getName
import com.dorvivia.overview.sharedUi.reusable.FilterItemTile

class FiltersAdapter(var items: List<FilterItem> = emptyList(), val onRemove: () -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class FilterVH(val view: FilterItemTile) : RecyclerView.ViewHolder(view) {
        fun bind(item: FilterItem, onRemoveCallback: (FilterItem) -> Unit) {
            view.apply {
                grouping = "${item.filter.filter.getName(context)}:"
                filter = item.filter.rowName ?: "?"
                onRemoveClicked = { onRemoveCallback(item) }
                removeVisible = item.deletable
            }
        }
    }

    private fun removeFilter(filter: FilterItem) {
        // List minus drops only the first element equal to filter, by data-class equality, so one
        // duplicate stays.
        updateItems(items - filter)
        onRemove()
    }

    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? FilterVH)?.bind(items[position], ::removeFilter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        FilterItemTile(parent.context).run {
            FilterVH(this)
        }

    fun updateItems(filters: List<FilterItem>) {
        // A campaign filter is removable only when it is the only filter left
        items = filters.map {
            // For [campaign, country], campaign gets false and country true; after country is
            // removed, [campaign] becomes true.
            it.copy(deletable = it.filter.filter != GroupBy.campaign || filters.size == 1)
        }
        notifyDataSetChanged()
    }
}
