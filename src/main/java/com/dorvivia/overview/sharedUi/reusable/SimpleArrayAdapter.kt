/*
 * Backs a spinner or list with a fixed list of items, each wrapped with a display name and an id.
 * getItemId returns that stored id rather than the position, and each row shows only the name.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dorvivia.overview.sharedUi.R

class SimpleArrayAdapter<T : Any>(list: List<NameWrapper<T>>) : BaseAdapter() {

    val list = list

    /**
     * item is the payload handed back through getItem, and name is the only text a row displays.
     */
    data class NameWrapper<T : Any>(val item: T, val name: String, val id: Long)

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): NameWrapper<T> {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).id
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_spinner_simple, parent, false)
        (view.findViewById(R.id.spinnerSimpleText) as TextView).text = list[position].name
        return view
    }

}
