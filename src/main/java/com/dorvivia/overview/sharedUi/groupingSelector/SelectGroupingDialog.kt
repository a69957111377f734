/*
 * Shows a dialog with the grouping grid and reports the chosen grouping to onSelection together
 * with the dialog itself. The content view is set in init before the lazy helper is first touched,
 * because the helper looks up its recycler in that layout.
 */
package com.dorvivia.overview.sharedUi.groupingSelector

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar

import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.criteria.MenuMetaCategory
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.sharedUi.R

class SelectGroupingDialog(
        context: Context,
        categories: List<MenuMetaCategory>,
        customVariableResource: List<CustomVariableResource>,
        onSelection: (GroupBy, SelectGroupingDialog) -> Unit
) : Dialog(context) {

    private val groupingHelper: GroupingRecyclerHelper by lazy {
        val recycler = findViewById<RecyclerView>(R.id.groupingRecycler)
        GroupingRecyclerHelper(recycler).apply {
            // Inside apply, this is the helper, so the dialog is passed by label; with
            // multi-select off, each item click yields a one-item list.
            onGroupingClicked = { items -> onSelection(items.first(), this@SelectGroupingDialog) }
        }
    }

    /**
     * No backing field; declared before init, which sets it. State lives in the view, and GONE
     * frees its space.
     */
    var loaderVisible: Boolean
        get() = findViewById<ProgressBar>(R.id.loader).visibility == View.VISIBLE
        set(value) {
            findViewById<ProgressBar>(R.id.loader).visibility = when (value) {
                true -> View.VISIBLE
                else -> View.GONE
            }
        }

    init {
        setContentView(R.layout.grouping_selection_dialog)
        groupingHelper.apply {
            init()
            setGroupBy(categories, customVariables = customVariableResource)
        }
        // The loader starts hidden until a caller shows it.
        loaderVisible = false
    }
}
