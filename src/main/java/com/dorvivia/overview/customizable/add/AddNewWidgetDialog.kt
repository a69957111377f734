/*
 * A bottom sheet that lists widget kinds in a two-column grid and adds the chosen one. create()
 * builds the dialog and its adapter together and must be used, because onViewCreated reads the
 * adapter field that only create() fills. A click reports a stats event with the widget's type,
 * passes a new empty widget to the collection callback, and then closes the sheet.
 */
package com.dorvivia.overview.customizable.add

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.customizable.WidgetCollectionCallback
import com.dorvivia.overview.customizable.WidgetDataProvider

import kotlinx.android.synthetic.main.add_widget_dialog.view.*

class AddNewWidgetDialog : BottomSheetDialogFragment(), ApplicationInjected {
    private lateinit var adapter: AddWidgetAdapter
    // Looked up on first use, which is the first click, and kept after that.
    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.dorvivia.overview.customizable.R.layout.add_widget_dialog, container, false)
    }

    // Closes the sheet every time the host pauses, so it never comes back after pause or resume.
    override fun onPause() {
        super.onPause()
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.recycler.adapter = adapter
        // Two columns stacked vertically; items can have different heights.
        view.recycler.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun create(data: List<WidgetDataProvider<*>>, callback: WidgetCollectionCallback): AddNewWidgetDialog {
            return AddNewWidgetDialog()
                .apply {
                    adapter =
                            AddWidgetAdapter(
                                data
                            ).apply {
                                // Runs in this order: report, add, dismiss. stats and dismiss
                                // belong to the dialog being built, so the lambda holds a
                                // reference to it.
                                itemClicked = {
                                    stats.reportEvent("ua_create_newWidget", mapOf("widgetType" to it.type))
                                    callback.addWidget(it)
                                    dismiss()
                                }
                            }
                }
        }
    }

}
