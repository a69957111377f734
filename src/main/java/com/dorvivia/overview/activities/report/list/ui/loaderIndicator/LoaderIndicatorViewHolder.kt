/*
 * Holder around a LoaderIndicatorTile that starts the tile's fade-in on every bind; create builds
 * the tile from the parent's context.
 */
package com.dorvivia.overview.activities.report.list.ui.loaderIndicator

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

class LoaderIndicatorViewHolder(private val loaderView: LoaderIndicatorTile) : RecyclerView.ViewHolder(loaderView) {

    fun bind() {
        loaderView.fadeIn()
    }

    companion object {

        fun create(parent: ViewGroup) = LoaderIndicatorViewHolder(LoaderIndicatorTile(parent.context))
    }
}
