/*
 * Binds chart widget data to a WidgetDorviviaChart row: bind casts the data, flags the empty
 * state, sends columns and reports to a DorviviaChartPresenter, then fills the legend grid under
 * the chart. The legend mode decides which columns are drawn and whether the grid is a read-only
 * legend, a set of column toggles, or hidden. A toggle never changes the bound data; it passes a
 * changed copy to WidgetCollectionCallback.updateWidget.
 */
package com.dorvivia.overview.customizable.widgets.chart

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.customizable.WidgetCollectionCallback
import com.dorvivia.overview.customizable.recycler.WidgetData
import com.dorvivia.overview.customizable.recycler.WidgetVH
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.sharedUi.chart.ChartColumnRecyclerAdapter
import com.dorvivia.overview.sharedUi.chart.ChartLegendRecyclerAdapter
import com.dorvivia.overview.sharedUi.chart.DorviviaChartPresenter
import com.dorvivia.overview.sharedUi.modelExtensions.ColumnPrinter

internal class ChartWidgetVH(private val chartView: WidgetDorviviaChart) : WidgetVH(chartView), ApplicationInjected {

  private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)
  private val chartPresenter: DorviviaChartPresenter

  init {
    // Created once per holder and reused for every later bind of the recycled view.
    chartPresenter = DorviviaChartPresenter(chartView.dorviviaChart, view.context)
  }

  /**
   * Data of any other type is ignored. The empty state comes from the available columns and is set
   * before the chart and legend are set up.
   */
  override fun bind(data: WidgetData, widgetCollectionCallback: WidgetCollectionCallback) {
    (data as? ChartWidgetData)?.let { widgetData ->
      with(chartView) {
        setEmpty(widgetData.availableColumnList.isEmpty())
        setupChart(widgetData)
        setupColumnsToggles(widgetData, widgetCollectionCallback)
      }
    }
  }

  private fun setupChart(chartWidgetData: ChartWidgetData) {
    chartView.dorviviaChart.apply {
      layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, chartWidgetData.chartSize.getHeight(view.context))

      // Only TOGGLES limits the chart to the selected columns; STANDARD and NONE draw every
      // available column.
      val selectedColumnList = when (chartWidgetData.legend) {
        ChartWidgetData.Legend.TOGGLES -> chartWidgetData.selectedColumnList
        else -> chartWidgetData.availableColumnList
      }
      // The presenter is called only when the current report has data; the previous report's data
      // may be null.
      chartWidgetData.aggregatedReport?.data?.let { aggregated ->
        chartPresenter.showReport(selectedColumnList, chartWidgetData.availableColumnList, aggregated, chartWidgetData.prevAggregatedReport?.data)
      }
    }
  }

  private fun setupColumnsToggles(widgetData: ChartWidgetData, callback: WidgetCollectionCallback) {
    // Both branches set the grid's visibility, so a holder hidden for NONE is shown again when
    // rebound with another legend.
    if (widgetData.legend != ChartWidgetData.Legend.NONE) {

      with(chartView) {

        val adapter: RecyclerView.Adapter<*> = when (widgetData.legend) {
          ChartWidgetData.Legend.STANDARD -> {
            ChartLegendRecyclerAdapter(
                widgetData.availableColumnList,
                ColumnPrinter.getColumnColorConfig(context, widgetData.availableColumnList)
            )
          }
          ChartWidgetData.Legend.TOGGLES -> {
            ChartColumnRecyclerAdapter().apply {
              onItemClick = { stats.reportEvent("ua_c_widgetChartColumn"); toggleColumn(it, widgetData, callback) }
              columnColorMap = ColumnPrinter.getColumnColorConfig(context, widgetData.availableColumnList)
              // Each available column becomes one toggle, marked selected when it is in the
              // widget's current columns.
              updateItems(widgetData.availableColumns.map { ChartColumnRecyclerAdapter.ColumnRecyclerData(it, it in widgetData.columns) })
            }
          }
          // Not reached after the NONE check above; it makes the when cover every legend value.
          ChartWidgetData.Legend.NONE -> return@with
        }

        val manager = when (widgetData.legend) {
          ChartWidgetData.Legend.STANDARD -> GridLayoutManager(context, 4)
          ChartWidgetData.Legend.TOGGLES -> GridLayoutManager(context, 3)
          ChartWidgetData.Legend.NONE -> return@with
        }

        columnsRecycler.visibility = View.VISIBLE
        columnsRecycler.adapter = adapter
        columnsRecycler.layoutManager = manager
      }
    } else {
      chartView.columnsRecycler.visibility = View.GONE
    }
  }

  private fun toggleColumn(column: Column, widgetData: ChartWidgetData, callback: WidgetCollectionCallback) {
    widgetData.copy(
        columns = widgetData.columns.run {
          // A selected column is removed; otherwise it is added and the value-type limit below
          // applies.
          if (column in this) {
            minus(column)
          } else {
            val updatedColumns = plus(column)
            val valueTypes = updatedColumns.map { it.valueType }.toSet().toList()

            // More than two value types: drop the columns of the first one
            if (valueTypes.size > 2) {
              // Example: A (type X) and B (type Y) plus new C (type Z) give types [X, Y, Z], so A
              // is dropped and B and C remain; "first" follows the set's iteration order.
              updatedColumns.filter { it.valueType != valueTypes[0] }.toSet()
            } else {
              updatedColumns
            }
          }
        }
    ).let { callback.updateWidget(it) }
  }
}
