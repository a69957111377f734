/*
 * Wraps the fragment's views for the notification settings screen. It wires the preferences list
 * and the custom notifications button, toggles the loader and the button, and pushes category
 * preferences into the list. Every member reaches its views through fragment.view!!, so it may
 * only be called while the fragment's view exists. The adapter is attached in init, so data pushed
 * earlier only shows once init has run. Button clicks and per-item value changes both go to the
 * same callback.
 */
package com.dorvivia.overview.notifications.settings

import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar

import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.model.CategoryPreferences
import com.dorvivia.overview.sharedUi.reusable.ScaleInAnimatorIgnoringOnChange

class NotificationsSettingsDisplay(
        val fragment: Fragment,
        val callback: NotificationsSettingsCallback
) {

    /**
     * The adapter starts empty and is reused for every update. The callback also serves as its
     * item callback, so NotificationsSettingsCallback must extend CategoryPreferenceItemCallback.
     */
    private val adapter = PreferencesAdapter(emptyList(), callback)

    fun init() {
        fragment.view!!.findViewById<RecyclerView>(R.id.preferencesRecycler).adapter = adapter
        fragment.view!!.findViewById<RecyclerView>(R.id.preferencesRecycler).layoutManager = LinearLayoutManager(fragment.requireContext())
        fragment.view!!.findViewById<RecyclerView>(R.id.preferencesRecycler).itemAnimator = ScaleInAnimatorIgnoringOnChange()
        fragment.view!!.findViewById<AppCompatButton>(R.id.customNotifications).setOnClickListener {
            callback.onCustomNotificationsClick()
        }
    }

    /**
     * The loader's visibility is the state itself, so the getter always reflects the view. False
     * uses INVISIBLE, which keeps the loader's layout space.
     */
    var loading: Boolean
        get() = fragment.view!!.findViewById<ProgressBar>(R.id.loader).visibility == View.VISIBLE
        set(value) {
            fragment.view!!.findViewById<ProgressBar>(R.id.loader).visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    fun setCustomButtonVisible(visible: Boolean) {
        // Hiding uses GONE, so the hidden button takes no space.
        fragment.view!!.findViewById<AppCompatButton>(R.id.customNotifications).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun updateData(newItems: List<CategoryPreferences>) {
        // Entries with a null category are dropped before the adapter sees them. For example,
        // three items with one null category show as two rows.
        adapter.updateData(newItems.filter { it.category != null })
    }
}
