/*
 * Shows a totals widget as a grid of report column cells in a RecyclerView. create builds the view
 * with a one-span grid and an adapter that starts empty and ignores long press, click and drag.
 * bind then maps each column of TotalsWidgetData to a ReportColumnData holding the report's total
 * and the column's printed name. It pushes the span count, the items and the padding onto that
 * same recycler.
 */
package com.dorvivia.overview.customizable.widgets.totals

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import com.dorvivia.overview.customizable.R
import com.dorvivia.overview.customizable.WidgetCollectionCallback
import com.dorvivia.overview.customizable.recycler.WidgetData
import com.dorvivia.overview.customizable.recycler.WidgetVH
import com.dorvivia.overview.model.criteria.DetailAndListColumns
import com.dorvivia.overview.sharedUi.helpers.cachedPixels
import com.dorvivia.overview.sharedUi.modelExtensions.ColumnPrinter
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnData
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnDataAdapter
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnViewVH

class TotalsWidgetVH(private val totalsView: TotalsWidgetView) : WidgetVH(totalsView) {

    companion object {
        fun create(context: Context): TotalsWidgetVH = TotalsWidgetVH(TotalsWidgetView(context).apply {
            recyclerView.layoutManager = GridLayoutManager(context, 1)
            // Long press returns false, so the event is not consumed. The adapter's items come
            // only from updateItems in bind.
            recyclerView.adapter = ReportColumnDataAdapter(ArrayList(), object : ReportColumnViewVH.AdapterCallback {
                override fun onItemLongPress(item: ReportColumnData) = false

                override fun onItemClick(item: ReportColumnData) {
                }

                override fun onDragIconTouch(vh: RecyclerView.ViewHolder) {
                }
            })

        })
    }

    override fun bind(data: WidgetData, widgetCollectionCallback: WidgetCollectionCallback) {
        // Any other WidgetData type is ignored and leaves the view as it was.
        if (data is TotalsWidgetData) {
            totalsView.setEmpty(data.columns.isEmpty())

            val viewStyle = data.itemStyle

            // Tiles use at most two columns, never more than there are items
            val spanCount = when (viewStyle) {
                // An empty list falls back to 1, so the span count is never 0, which
                // GridLayoutManager rejects. Examples: 0 or 1 columns give 1; 5 columns give
                // min(2, 5) = 2.
                ReportColumnData.ViewStyle.TILE -> Math.min(2, data.columns.size.takeIf { it > 0 } ?: 1)
                // With charts shown, each row fills the full width; without charts, two rows share
                // a line.
                ReportColumnData.ViewStyle.SINGLE_LINE -> if (data.showCharts) 1 else 2
            }

            // with(ColumnPrinter) brings getColumnValueFromReport and getColumnName into scope.
            // reportValue stays null when the report or its totals are missing, and the name falls
            // back to "Unknown".
            val items = with(ColumnPrinter) {
                data.columns.map {
                    ReportColumnData(
                            column = it,
                            reportValue = data.report?.totals?.let { totals ->
                                getColumnValueFromReport(it, totals)
                            },
                            reportValueName = getColumnName(it, data.customConversionConfig, view.context)
                                    ?: "Unknown",
                            colorValue = DetailAndListColumns.colorableColumns.contains(it),
                            aggregatedReport = data.aggregatedReport,
                            chartSeriesColorRes = R.color.dorvivia_chart_default_color,
                            viewStyle = viewStyle,
                            showChart = data.showCharts
                    )
                }
            }

            (totalsView.recyclerView.layoutManager as? GridLayoutManager)?.spanCount = spanCount
            (totalsView.recyclerView.adapter as? ReportColumnDataAdapter)?.updateItems(items)

            // Tiles get half the default app padding on the sides, while single-line rows get only
            // the one dimen. The vertical padding is the same for both styles.
            val horizontalPadding = when (viewStyle) {
                ReportColumnData.ViewStyle.TILE -> totalsView.recyclerView.context.cachedPixels(R.dimen.half_default_app_padding)
                ReportColumnData.ViewStyle.SINGLE_LINE -> totalsView.recyclerView.context.cachedPixels(R.dimen.one)
            }

            val verticalPadding = totalsView.recyclerView.context.cachedPixels(R.dimen.half_default_app_padding)
            totalsView.recyclerView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        }
    }
}
