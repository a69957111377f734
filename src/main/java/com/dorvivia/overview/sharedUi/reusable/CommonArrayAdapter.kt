/*
 * Backs an adapter view such as a spinner with a list of strings, showing each one in a
 * view_spinner_simple row.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dorvivia.overview.sharedUi.R

/**
 * Stores strings, inflates simple row layout and requires `R.id.spinnerSimpleText` as name for TextView
 */
class CommonArrayAdapter(var list: List<String>) : BaseAdapter() {

    override fun getCount() = list.size

    override fun getItem(position: Int) = list[position]

    /**
     * Item ids are just positions, so they shift if list is reassigned.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, _layoutView: View?, parent: ViewGroup): View {
        var view = _layoutView

        // A recycled row is reused as is; a new one is inflated with attachToRoot false because
        // the adapter view attaches it.
        view = view ?: LayoutInflater.from(parent.context).inflate(R.layout.view_spinner_simple, parent, false)!!
        view.findViewById<TextView>(R.id.spinnerSimpleText).text = list[position]

        return view
    }
}
