/*
 * Spinner adapter over a fixed list that shows each item as the string resource returned by
 * getNameResId, with one layout for the closed spinner and another for drop-down rows. Count,
 * items and ids all come from list rather than from ArrayAdapter's own storage, so items added
 * through the superclass are not shown.
 */
package com.beltenex.common.views.utils

import android.content.Context
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class EnumSpinnerAdapter<T>(private val list: List<T>,
                            context: Context,
                            val getNameResId: (T) -> Int,
                            @LayoutRes private val layoutResId: Int,
                            @IdRes private val textViewId: Int,
                            @LayoutRes private val itemLayoutResId: Int,
                            @IdRes private val itemTextViewId: Int):
        ArrayAdapter<T>(context, itemLayoutResId) {

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): T {
        return list[position]
    }

    /**
     * Ids are just positions, so item 2 has id 2 whatever the list holds.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var v = convertView
        // Reuses convertView when given; only a null one is inflated from layoutResId.
        if (v == null) v = LayoutInflater.from(context).inflate(layoutResId, parent, false)
        val textView = v!!.findViewById(textViewId) as TextView
        textView.text = context.getString(getNameResId(getItem(position)))
        return v
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Unlike getView, always inflates a fresh row from itemLayoutResId and ignores
        // convertView.
        val v = LayoutInflater.from(context).inflate(itemLayoutResId, parent, false)
        val textView = v.findViewById(itemTextViewId) as TextView
        textView.text = context.getString(getNameResId(getItem(position)))
        return v
    }
}
