/*
 * Shows chart columns as tappable labels that can be selected and reordered by drag. Each entry
 * pairs a column with a selected flag. Selected labels get a filled rounded background in the
 * column's mapped color or a fallback color, and unselected labels get an outlined background.
 * Drags reorder items in place through onViewMoved. toggleColumn and updateItems replace the whole
 * list and redraw every row. getSelectedItems reads the selected columns in their current
 * on-screen order.
 */
package com.dorvivia.overview.sharedUi.chart

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.helpers.ResCache
import com.dorvivia.overview.sharedUi.helpers.cachedColor
import com.dorvivia.overview.sharedUi.helpers.cachedPixels
import com.dorvivia.overview.sharedUi.modelExtensions.nameResId
import com.dorvivia.overview.sharedUi.reusable.DragCompletionContract

/**
 * items is a mutable ArrayList because onViewMoved removes and inserts entries in place.
 */
class ChartColumnRecyclerAdapter(
    var items: ArrayList<ColumnRecyclerData> = arrayListOf(),
    var columnColorMap: Map<Column, Int> = mapOf(),
    var onItemClick: (column: Column) -> Unit = {}
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DragCompletionContract {

    override fun getItemCount() = items.size

    // Keeps the list order, including drag changes, so the result follows the on-screen order of
    // the selected columns.
    fun getSelectedItems() = items.filter { filteredColumn -> filteredColumn.selected }
        .map { enumColumn -> enumColumn.column }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val colData = items[position]
        val columnNameResId = colData.column.nameResId

        (holder as ColumnVH).bind(colData, onItemClick, columnColorMap, columnNameResId)
    }

    // There is only one view type, so each holder is a ColumnVH; onBindViewHolder casts on this
    // basis.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ColumnVH.create(parent.context)

    // Both positions must be valid indices, or removeAt and add throw. Example: moving A from 0 to
    // 2 in [A,B,C] gives [B,C] after removal, then [B,C,A]. notifyItemMoved animates only this one
    // move.
    override fun onViewMoved(oldPosition: Int, newPosition: Int) {
        val targetMovedElement = items[oldPosition]
        items.removeAt(oldPosition)
        items.add(newPosition, targetMovedElement)
        notifyItemMoved(oldPosition, newPosition)
    }

    // Flips the flag of each entry whose column equals the argument and leaves the others
    // unchanged. An absent column yields an equal list, but updateItems still refreshes every row.
    fun toggleColumn(column: Column) {
        items
            .map { if (it.column == column) it.copy(selected = !it.selected) else it }
            .also { updateItems(it) }
    }

    // A data class, so toggleColumn can use copy to flip one field.
    data class ColumnRecyclerData(val column: Column, val selected: Boolean)

    private class ColumnVH(val view: TextView) : RecyclerView.ViewHolder(view) {
        companion object {
            fun create(context: Context): ColumnVH {
                val tv = TextView(context).apply {
                    val lpts = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    val smallPaddingPx = ResCache.cachedPixels(
                        R.dimen.half_default_app_padding, context
                    )
                    // Each margin is half of half_default_app_padding, using integer division; for
                    // example, 9px gives 4px on each side.
                    lpts.setMargins(
                        smallPaddingPx / 2,
                        smallPaddingPx / 2,
                        smallPaddingPx / 2,
                        smallPaddingPx / 2
                    )
                    layoutParams = lpts
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    setTextAppearance(this.context, R.style.text_very_small_label)
                    // A color state list, so the text color can follow the isSelected state that
                    // bind sets.
                    setTextColor(context.resources.getColorStateList(R.color.enum_text_color))
                    setPadding(
                        0,
                        context.cachedPixels(R.dimen.half_default_app_padding),
                        0,
                        context.cachedPixels(R.dimen.half_default_app_padding)
                    )
                }
                return ColumnVH(tv)
            }
        }


        fun bind(
            item: ColumnRecyclerData,
            onItemClick: (column: Column) -> Unit,
            columnColorMap: Map<Column, Int>,
            columnNameResId: Int
        ) {
            // The suffix appears only when the symbol is non-empty; a symbol "%" turns "Name" into
            // "Name (%)".
            val symbol = getSymbol(item.column.valueType).takeIf { it.isNotEmpty() }?.let { " ($it)" } ?: ""
            (view.context.resources.getString(columnNameResId) + symbol).also {
                view.text = it
            }
            view.isSelected = item.selected
            // Reset on each bind so a recycled holder reports its current column.
            view.setOnClickListener { onItemClick.invoke(item.column) }
            if (item.selected) {
                // A new drawable is created for each bind, so each selected label keeps its own
                // color.
                val gD = GradientDrawable().apply {
                    cornerRadius = view.context.cachedPixels(R.dimen.content_corner_radius).toFloat()

                    // A column missing from the map falls back to colorAccentDark; a mapped value
                    // goes through cachedColor in the same way.
                    columnColorMap[item.column]?.also {
                        setColor(view.context.cachedColor(it))
                    } ?: setColor(view.context.cachedColor(R.color.colorAccentDark))

                }
                view.background = gD
            } else {
                // Replaces any gradient left from an earlier selected bind of this recycled view.
                view.setBackgroundResource(R.drawable.content_rounded_with_outline)
            }
        }
    }


    fun updateItems(newItems: List<ColumnRecyclerData>) {
        // Copies into a new ArrayList so that later in-place moves do not change the caller's
        // list.
        items = ArrayList(newItems)
        notifyDataSetChanged()
    }
}
