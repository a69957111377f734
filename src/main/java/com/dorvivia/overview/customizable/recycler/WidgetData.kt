/*
 * Contract for a widget row: its identity, name, criteria and state. Each update method returns a
 * WidgetData, and other members fetch data through the portal or create the row's view holder.
 */
package com.dorvivia.overview.customizable.recycler

import android.content.Context
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.customizable.WidgetDataProvider
import com.dorvivia.overview.model.criteria.Criteria

abstract class WidgetData : CustomizableRecyclerItem() {
    /**
     * May be null; the adapter skips null ids when reporting order, and the diff treats equal ids,
     * two nulls included, as the same item.
     */
    abstract val widgetId: Long?
    abstract val type: String
    abstract var criteria: Criteria?
    abstract val loadedCriteria: Criteria?
    abstract val defaultName: String
    abstract val name: String
    abstract val state: WidgetState
    abstract val widgetProvider: WidgetDataProvider<WidgetData>
    abstract fun createViewHolder(context: Context): WidgetVH

    abstract fun updateState(state: WidgetState): WidgetData
    abstract fun updateName(newName: String): WidgetData
    abstract fun updateId(id: Long): WidgetData
    abstract fun onCriteriaUpdate(newCriteria: Criteria): WidgetData
    abstract suspend fun fetchData(portal: DorviviaPortal): WidgetData
    abstract fun persistable(): WidgetData

    /**
     * Rows with equal type strings share one view type, so two widgets of the same type reuse each
     * other's holders.
     */
    override val viewType: Int
        get() = type.hashCode()
}
