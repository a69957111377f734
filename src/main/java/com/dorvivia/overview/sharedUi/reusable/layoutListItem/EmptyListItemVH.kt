/*
 * Builds a RecyclerView holder for an empty-list placeholder row. The factory fills the layout's
 * title and subtitle from string resources and sets an image only when a drawable is given,
 * leaving the layout's own image otherwise.
 */
package com.dorvivia.overview.sharedUi.reusable.layoutListItem

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvivia.overview.sharedUi.R

class EmptyListItemVH private constructor(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup, @StringRes titleResId: Int, @StringRes subtitleResId: Int, @DrawableRes drawableRes: Int? = null): EmptyListItemVH {
            // Inflating against the parent without attaching lets the layout params resolve, and
            // RecyclerView attaches item views itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.empty_list_item, parent, false)
            view.findViewById<TextView>(R.id.title).setText(titleResId)
            view.findViewById<TextView>(R.id.subtitle).setText(subtitleResId)
            drawableRes?.let { view.findViewById<ImageView>(R.id.image).setImageResource(it) }
            return EmptyListItemVH(view)
        }
    }

}
