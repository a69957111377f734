/*
 * Wraps any layout resource in a RecyclerView holder for static rows. The factory inflates it
 * against the parent without attaching it, because RecyclerView adds item views itself.
 */
package com.dorvivia.overview.sharedUi.reusable.layoutListItem

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class LayoutItemVH private constructor(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup, @LayoutRes layoutResId: Int): LayoutItemVH {
            val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
            return LayoutItemVH(view)
        }
    }
}
