/*
 * Holds the totals widget that is shown as one row of the report list. create sets up a two-column
 * grid whose adapter starts empty and gives no response to drag, click or long press. bind fills
 * the grid from a TotalsListItem: the caller's TotalsCallback turns the row's totals and criteria
 * into column data, and each column is forced to single-line style with edit mode off. The
 * widget's more button is also forwarded to that callback.
 */
package com.dorvivia.overview.activities.report.list.ui.totals

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.activities.report.list.ListItem
import com.dorvivia.overview.activities.report.list.TotalsListItem
import com.dorvivia.overview.customizable.widgets.totals.TotalsWidgetView
import com.dorvivia.overview.sharedUi.helpers.cachedPixels
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnData
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnDataAdapter
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnViewVH

class TotalsVH(val view: TotalsWidgetView) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(context: Context): TotalsVH {
            val view = TotalsWidgetView(context).apply {
                recyclerView.layoutManager = GridLayoutManager(context, 2)
                // Every adapter callback is empty, and onItemLongPress returns false.
                recyclerView.adapter = ReportColumnDataAdapter(ArrayList(), object : ReportColumnViewVH.AdapterCallback {
                    override fun onDragIconTouch(vh: RecyclerView.ViewHolder) {
                    }

                    override fun onItemClick(item: ReportColumnData) {
                    }

                    override fun onItemLongPress(item: ReportColumnData): Boolean {
                        return false
                    }
                })
            }
            return TotalsVH(view)
        }
    }

    /**
     * Any item that is not a TotalsListItem is skipped and the view keeps its previous contents.
     * With a null callback the grid gets an empty list and a tap on the more button does nothing.
     */
    fun bind(item: ListItem, totalsCallback: TotalsCallback?) {
        (item as? TotalsListItem)?.let { row ->
            val columsToShow = totalsCallback?.prepareColumnToDisplay(CachedRow(row.report.totals, row.criteria))?.map {
                it.copy(viewStyle = ReportColumnData.ViewStyle.SINGLE_LINE, inEditMode = false)
            } ?: emptyList()
            view.setTitle(view.context.getString(R.string.totals_item_header))
            (view.recyclerView.adapter as? ReportColumnDataAdapter)?.updateItems(columsToShow)
            view.onMoreClick = { totalsCallback?.onTotalsMoreButtonClicked(it) }

            // The loading and empty states are cleared on every bind, even when columsToShow is
            // empty.
            view.setLoading(false)
            view.setEmpty(false)
            // If R.dimen.one resolves to p pixels, the sides and bottom get 2p and the top gets p.
            // For example, p=3 gives 6, 3, 6, 6.
            val smallPadding = cachedPixels(view.recyclerView.context, R.dimen.one)
            view.recyclerView.setPadding(smallPadding * 2, smallPadding, smallPadding * 2, smallPadding * 2)
        }
    }



    /**
     * prepareColumnToDisplay supplies the columns for one CachedRow. onTotalsMoreButtonClicked
     * receives the View that the widget's onMoreClick passes along.
     */
    interface TotalsCallback {
        fun prepareColumnToDisplay(row: CachedRow): List<ReportColumnData>
        fun onTotalsMoreButtonClicked(view: View)
    }
}
