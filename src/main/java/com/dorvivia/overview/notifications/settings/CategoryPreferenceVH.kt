/*
 * Binds one category preference to a row holding a title, subtitle and switch, and reports user
 * toggles to the callback; create inflates the row without attaching it, as RecyclerView requires.
 */
package com.dorvivia.overview.notifications.settings

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.model.CategoryPreferences
import com.dorvivia.overview.notifications.model.PreferenceValue
import kotlinx.android.synthetic.main.preference_item.view.*

internal class CategoryPreferenceVH(private val view: View) : RecyclerView.ViewHolder(view) {

    // The click listener runs after the switch has flipped, so isChecked is the new value, and
    // setting isChecked while binding a recycled row does not trigger it.
    fun bind(item: CategoryPreferences, callback: PreferencesAdapter.CategoryPreferenceItemCallback) {
        view.title.text = item.details?.title ?: "Unknown"
        view.subtitle.text = item.details?.subtitle
        view.toggle.isChecked = (item.value == PreferenceValue.ENABLED)
        view.toggle.setOnClickListener { callback.valueChanged(item, (it as SwitchCompat).isChecked) }
    }

    companion object {
        fun create(parent: ViewGroup) =
            CategoryPreferenceVH(
                LayoutInflater.from(parent.context).inflate(R.layout.preference_item, parent, false)
            )
    }
}
