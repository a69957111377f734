/*
 * Base view holder for widgets: subclasses bind data, while the drag helper calls onItemSelected
 * to lift the item to app_elevation at half opacity and onItemClear to restore full opacity and
 * zero elevation; showLoading forwards to the container.
 */
package com.dorvivia.overview.customizable.recycler

import android.support.v7.widget.RecyclerView
import com.dorvivia.overview.customizable.R
import com.dorvivia.overview.customizable.WidgetCollectionCallback
import com.dorvivia.overview.sharedUi.helpers.ResCache

abstract class WidgetVH(val view: WidgetContainer) : RecyclerView.ViewHolder(
        view), ItemTouchHelperViewHolder {

    abstract fun bind(data: WidgetData, widgetCollectionCallback: WidgetCollectionCallback)

    override fun onItemClear() {
        itemView.alpha = 1f
        itemView.elevation = 0f
    }

    override fun onItemSelected() {
        itemView.elevation = ResCache.cachedPixels(R.dimen.app_elevation, itemView.context).toFloat()
        itemView.alpha = 0.5f
    }

    fun showLoading(loading: Boolean) {
        view.setLoading(loading)
    }
}
