/*
 * Turns the list of widget providers into add buttons, and on a click passes a new empty widget of
 * that kind to itemClicked.
 */
package com.dorvivia.overview.customizable.add

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.dorvivia.overview.customizable.WidgetDataProvider
import com.dorvivia.overview.customizable.recycler.WidgetData
import com.dorvivia.overview.sharedUi.reusable.IconAndTextButton

class AddWidgetAdapter(var items: List<WidgetDataProvider<*>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The default does nothing, so clicks are ignored until the dialog sets this.
     */
    var itemClicked: (WidgetData) -> Unit = {}

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        items[position].apply {
            // Set on every bind, which replaces the old listener of a recycled holder; the empty
            // widget is created when the click happens, so each click gets a new object.
            holder.itemView.setOnClickListener { itemClicked(createEmptyWidgetData()) }
            if (holder is AddNewWidgetVH) {
                holder.bind(this)
            }
        }
    }

    /**
     * Ignores viewType and always creates an AddNewWidgetVH, so the type check in onBindViewHolder
     * always passes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AddNewWidgetVH(
            IconAndTextButton(
                parent.context
            )
        )
}
