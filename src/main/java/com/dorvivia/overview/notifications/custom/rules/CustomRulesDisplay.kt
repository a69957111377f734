/*
 * Wraps the rules fragment's views by putting a RulesAdapter on the recycler list and toggling a
 * loading indicator. The adapter is created in init, so init must run after the view is inflated
 * and before updateItems is called.
 */
package com.dorvivia.overview.notifications.custom.rules

import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.dorvivia.overview.notifications.custom.rules.recycler.CustomNotificationAdapterItem
import com.dorvivia.overview.notifications.custom.rules.recycler.RulesAdapter
import com.dorvivia.overview.notifications.custom.rules.recycler.RulesCallback
import com.dorvivia.overview.sharedUi.reusable.ScaleInAnimatorIgnoringOnChange
import kotlinx.android.synthetic.main.custom_rules_fragment.*

class CustomRulesDisplay(val fragment: Fragment) {

    private lateinit var adapter: RulesAdapter

    // The fragment's synthetic view references are only valid once its view hierarchy exists.
    fun init(callback: RulesCallback) {
        adapter = RulesAdapter(callback)
        with(fragment) {
            rulesRecycler.layoutManager = LinearLayoutManager(fragment.requireContext())
            rulesRecycler.itemAnimator = ScaleInAnimatorIgnoringOnChange()
            rulesRecycler.adapter = adapter
        }
    }

    // Reads and writes the loader's visibility directly; false uses GONE, so the hidden loader
    // takes no layout space.
    var isLoading: Boolean
        get() = with(fragment) { loader.visibility == View.VISIBLE }
        set(value) {
            with(fragment) {
                loader.visibility = if (value) View.VISIBLE else View.GONE
            }
        }

    fun updateItems(rules: List<CustomNotificationAdapterItem>) {
        adapter.updateItems(rules)
    }
}
