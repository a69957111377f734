/*
 * Adapts a list of widget items, closed by one add-widget item, to a RecyclerView.
 * onCreateViewHolder builds the add button or asks a matching WidgetData for its view holder, and
 * binding wires the menu, customize and add callbacks. During a drag, items are reordered in
 * place; when the drag ends, the resulting widget ids go to widgetCollectionCallback.
 * updateContent replaces the list and animates the changes through DiffUtil.
 */
package com.dorvivia.overview.customizable.recycler

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.customizable.R
import com.dorvivia.overview.customizable.WidgetCollectionCallback
import com.dorvivia.overview.sharedUi.reusable.DragCompletionContract

class CustomizableWidgetAdapter(items: List<CustomizableRecyclerItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    DragCompletionContract, ApplicationInjected {

    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    var items: List<CustomizableRecyclerItem> = items
    var onItemMenuClick: (WidgetData, View) -> Unit = { _, _ -> }
    var onAddItemClick: () -> Unit = {}
    var onCustomizeClick: (WidgetData, View) -> Unit = { _, _ -> }
    override fun getItemCount(): Int = items.count()
    override fun getItemViewType(position: Int): Int = items[position].viewType
    /**
     * Must be assigned before any widget row is bound or a drag finishes, because both read it.
     */
    lateinit var widgetCollectionCallback: WidgetCollectionCallback

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of other types, and a WidgetVH at a position that holds no WidgetData, are left
        // unbound.
        if (holder is WidgetVH) {
            (items[position] as? WidgetData)?.let { widgetData ->
                with(holder.itemView) {
                    findViewById<ImageView>(R.id.more).setOnClickListener { onItemMenuClick(widgetData, it) }
                    findViewById<TextView>(R.id.customizeLabel).setOnClickListener { onCustomizeClick(widgetData, it) }
                    holder.view.setTitle(widgetData.name)
                    holder.bind(widgetData, widgetCollectionCallback)
                    holder.showLoading(widgetData.state.hasPendingRequest)
                }
            }
        } else if (holder is AddWidgetButtonVH) {
            holder.bind(onAddItemClick)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Widget view types are hashes of the type string, so the holder comes from the first item
        // of that type; if no item matches, first throws NoSuchElementException.
        return when (viewType) {
            AddWidgetRecyclerItem.viewType -> {
                AddWidgetButtonVH.create(parent.context)
            }
            else -> items
                .first { it.viewType == viewType }
                .let { it as WidgetData }
                .createViewHolder(parent.context)
        }
    }

    override fun onViewMoveFinish() {
        super.onViewMoveFinish()
        stats.reportEvent("ua_widgetReordered")
        // mapNotNull drops the add-widget item and any widget whose id is null, leaving the
        // remaining ids in on-screen order.
        val ids = items.mapNotNull { (it as? WidgetData)?.widgetId }
        widgetCollectionCallback.updateWidgetsOrder(ids)
    }

    override fun onViewMoved(oldPosition: Int, newPosition: Int) {
        val item = items[oldPosition]
        // Removes the item, then reinserts it at the target index: moving position 0 to 2 in [A,
        // B, C] gives [B, C], then [B, C, A].
        items = (items - item)
            .toMutableList()
            .also { it.add(newPosition, item) }
        notifyItemMoved(oldPosition, newPosition)
    }

    fun updateContent(newContent: List<WidgetData>) {
        val oldContent = items
        // the add-widget button always closes the list
        items = newContent - AddWidgetRecyclerItem + AddWidgetRecyclerItem
        DiffUtil.calculateDiff(WidgetDataDiffUtilCallback(oldContent, items)).dispatchUpdatesTo(this)
    }
}
