/*
 * Opens a dialog with a search field above a list of entries. Typing filters the list by name.
 * Tapping an entry passes it to the caller's callback and closes the dialog.
 */
package com.dorvivia.overview.sharedUi.campaignListDialog

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.reusable.DelayedTextWatcher

class SelectEntityDialog(
    ctx: Context,
    private val entityList: List<EntityItem>,
    private val selectedItemCallback: (selectedEntityItem: EntityItem) -> Unit
) :
    Dialog(ctx) {
    /**
     * Property initializers run before the init block below, so the adapter exists when it is
     * attached to the recycler.
     */
    private val adapter = EntityListAdapter(entityList).apply {
        onItemClick = {
            selectedItemCallback.invoke(it)
            cancel()
        }
    }

    init {
        setContentView(R.layout.widget_campaign_dialog_layout)

        val campaignSelectRecycler: RecyclerView = findViewById(R.id.campaignSelectRecycler)
        campaignSelectRecycler.layoutManager = LinearLayoutManager(ctx)
        campaignSelectRecycler.adapter = adapter
        campaignSelectRecycler.isVerticalScrollBarEnabled = true

        val text = findViewById<EditText>(R.id.campaignSearchEditText)
            .also {
                // Each query from the watcher is passed to filterAdapter.
                it.addTextChangedListener(
                    DelayedTextWatcher(
                        { q -> filterAdapter(q) },
                        -1
                    )
                )
            }
        // Empties the search field.
        findViewById<View>(R.id.clear_search).setOnClickListener {
            text.setText("")
        }
    }

    private fun filterAdapter(q: String = "") {
        // Always filters the full original list, not the current adapter contents, so both shorter
        // and longer queries work. An empty query matches every entry, because contains("") is
        // true.
        val list = entityList.filter {
            // The match ignores case and can occur anywhere in the name: "camp" matches "Summer
            // Campaign".
            it.name.contains(q, true)
        }
        adapter.elements = list
        // Refreshes every row, since the filtered list can differ from the old one in any
        // position.
        adapter.notifyDataSetChanged()
    }
}
