/*
 * Shows one CategoryPreferenceVH per CategoryPreferences entry. The callback is passed to each
 * holder on binding, so value changes reach the owner.
 */
package com.dorvivia.overview.notifications.settings

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.dorvivia.overview.notifications.model.CategoryPreferences

/**
 * Adapter for a list of CategoryPreferences objects
 */
class PreferencesAdapter(private var items: List<CategoryPreferences>, private val callback: CategoryPreferenceItemCallback)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? CategoryPreferenceVH)?.bind(items[position], callback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = CategoryPreferenceVH.create(parent)

    interface CategoryPreferenceItemCallback {
        fun valueChanged(item: CategoryPreferences, value: Boolean)
    }

    /**
     * Swaps the whole list and redraws every row, without working out which items changed.
     */
    fun updateData(newItems: List<CategoryPreferences>) {
        this.items = newItems
        notifyDataSetChanged()
    }
}
