/*
 * Tells DiffUtil how the old and new adapter lists relate: widgets match by widgetId, other items
 * by equals, and contents count as unchanged only when equals holds.
 */
package com.dorvivia.overview.customizable.recycler

import android.support.v7.util.DiffUtil

class WidgetDataDiffUtilCallback(
    val old: List<CustomizableRecyclerItem>,
    val news: List<CustomizableRecyclerItem>
) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        old[oldItemPosition]
            .let { it to news[newItemPosition] }
            .let { (one, two) ->
                if (one is WidgetData && two is WidgetData) {
                    one.widgetId == two.widgetId
                } else {
                    // Covers the add-widget item and pairs of different kinds.
                    one == two
                }
            }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        old[oldItemPosition] == news[newItemPosition]

    override fun getNewListSize(): Int = news.size

    override fun getOldListSize(): Int = old.size

}
