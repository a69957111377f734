/*
 * Builds a legend list where each row is a centered small TextView with a column's localized name,
 * its unit symbol in parentheses when it has one, and the color mapped to that column.
 * onCreateViewHolder makes every row through ColumnVH.create. onBindViewHolder then fills the row
 * by passing bind the column, the shared color map and the column's name resource.
 */
package com.dorvivia.overview.sharedUi.chart

import android.content.Context
import android.support.annotation.StringRes
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.helpers.ResCache
import com.dorvivia.overview.sharedUi.helpers.cachedPixels
import com.dorvivia.overview.sharedUi.modelExtensions.nameResId

class ChartLegendRecyclerAdapter(
    val items: List<Column>,
    private val columnColorMap: Map<Column, Int> = emptyMap()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * viewType is ignored, so every holder is a ColumnVH, and the cast in onBindViewHolder depends
     * on this.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ColumnVH.create(parent.context)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val column = items[position]
        (holder as ColumnVH).bind(column, columnColorMap, column.nameResId)
    }

    private class ColumnVH(
        val view: TextView
    ) : RecyclerView.ViewHolder(view) {

        fun bind(column: Column, columnColorMap: Map<Column, Int>, @StringRes nameResId: Int) {
            val symbol = getSymbol(column.valueType).takeIf { it.isNotEmpty() }
            // An empty symbol adds nothing. A column with the symbol "%" reads "Name (%)", and one
            // without a symbol reads just "Name".
            val symbolValue = if (symbol == null) "" else " ($symbol)"

            view.text = "${view.resources.getString(nameResId)}$symbolValue"
            // Columns missing from the map fall back to R.color.dorvivia_color.
            view.setTextColor(ResCache.cachedColor(columnColorMap[column] ?: R.color.dorvivia_color, view.context))
        }

        companion object {
            fun create(context: Context): ColumnVH {
                return ColumnVH(TextView(context).apply {
                    textAlignment = TextView.TEXT_ALIGNMENT_CENTER
                    setTextAppearance(context, R.style.text_very_small_label)
                    setPadding(0, 0, 0, cachedPixels(context, R.dimen.half_default_app_padding))
                })
            }
        }
    }
}
