/*
 * Builds the customization screen for a chart widget: it fills the column, size, legend, name and
 * filter controls from widgetData, and getUpdatedWidgetData reads them back into a copy of that
 * data. The presenters and adapters are created lazily from view lookups, so they must first be
 * used after the view exists. onViewCreated runs setupUi before initData so that each control has
 * content before its selection is applied. Legend changes and the column presenter's callback both
 * lead to verifySelectedColumns, which limits the selection to two value types unless the legend
 * is TOGGLES.
 */
package com.dorvivia.overview.customizable.widgets.chart.customization

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dorvivia.overview.customizable.R
import com.dorvivia.overview.customizable.customization.ColumnCustomizationPresenter
import com.dorvivia.overview.customizable.customization.CustomizationFragment
import com.dorvivia.overview.customizable.customization.FiltersPresenter
import com.dorvivia.overview.customizable.customization.NamePresenter
import com.dorvivia.overview.customizable.widgets.chart.ChartWidgetData
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.criteria.TotalsColumns
import com.dorvivia.overview.model.reports.ReportFilters
import com.dorvivia.overview.sharedUi.reusable.EnumRecyclerAdapter

class ChartCustomizationFragment : CustomizationFragment<ChartWidgetData>() {

    /**
     * Built on first use from the inflated view, so using it before onViewCreated fails on view!!.
     * It is given verifySelectedColumns as its callback.
     */
    private val columnPresenter by lazy {
        ColumnCustomizationPresenter(view!!.findViewById(R.id.columnsRecycler), ::verifySelectedColumns)
    }
    private val chartSizeAdapter by lazy {
        EnumRecyclerAdapter<ChartWidgetData.Size>(
                ChartWidgetData.Size.values().toList(),
                ::changeSelectedChartSize,
                ChartWidgetData.Size::nameResId)
    }
    private val legendAdapter by lazy {
        EnumRecyclerAdapter<ChartWidgetData.Legend>(
                ChartWidgetData.Legend.values().toList(),
                ::changeChartLegend,
                ChartWidgetData.Legend::nameResId)
    }
    private val filtersPresenter by lazy {
        FiltersPresenter(
                view!!.findViewById(R.id.filtersRecycler),
                view!!.findViewById(R.id.addFilterButton),
                this,
                ::onFiltersChange)
    }
    private val namePresenter by lazy {
        NamePresenter(
                view!!.findViewById(R.id.widgetName),
                view!!.findViewById(R.id.changeNameButton),
                view!!.findViewById(R.id.updateNameFrame),
                view!!.findViewById(R.id.updateNameText),
                requireActivity())
    }

    override fun getUpdatedWidgetData(): ChartWidgetData {
        // columns keeps only the still-selected columns that were already in widgetData.columns,
        // while availableColumns takes the whole selection. An empty name keeps the old name.
        return widgetData.copy(criteria = getCriteria(),
                name = namePresenter.name.takeIf { it.isNotEmpty() } ?: widgetData.name,
                chartSize = chartSizeAdapter.selectedItem,
                legend = legendAdapter.selectedItem,
                showPrevious = view!!.findViewById<SwitchCompat>(R.id.showPreviousToggle).isChecked,
                columns = columnPresenter.selectedColumns.filter { it in widgetData.columns }.toSet(),
                availableColumns = columnPresenter.selectedColumns.toSet(),
                allColumnsOrdered = columnPresenter.allColumnsOrdered)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chart_customization, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
        initData()
    }

    private fun setupUi() {
        // Keeps the saved order of tracker columns, then appends tracker columns not yet ordered,
        // and drops saved columns outside trackerItems. For example, saved [B, A] with
        // trackerItems [A, B, C] gives [B, A, C].
        val columns = widgetData.allColumnsOrdered.filter { it in TotalsColumns.trackerItems } +
                TotalsColumns.trackerItems.filterNot { it in widgetData.allColumnsOrdered }

        columnPresenter.setContent(columns, widgetData.availableColumns)

        view!!.findViewById<RecyclerView>(R.id.chartSizeRecycler).run {
            adapter = chartSizeAdapter
            // The span count equals the number of options, so all options sit side by side in one
            // row.
            layoutManager = StaggeredGridLayoutManager(chartSizeAdapter.itemCount, StaggeredGridLayoutManager.VERTICAL)
        }
        view!!.findViewById<RecyclerView>(R.id.legendRecycler).run {
            adapter = legendAdapter
            layoutManager = StaggeredGridLayoutManager(legendAdapter.itemCount, StaggeredGridLayoutManager.VERTICAL)
        }

    }

    private fun initData() {
        view!!.findViewById<SwitchCompat>(R.id.showPreviousToggle).isChecked = widgetData.showPrevious
        chartSizeAdapter.selectedItem = widgetData.chartSize
        legendAdapter.selectedItem = widgetData.legend
        namePresenter.name = widgetData.name
        // Filters are set up only when the widget has criteria. Without criteria, getCriteria also
        // returns null.
        widgetData.criteria?.let(filtersPresenter::init)
    }

    fun onFiltersChange(filters: ReportFilters) {
        // The filters argument is not read. The criteria are rebuilt from the presenter's current
        // filters, so the suggested name follows them.
        getCriteria()?.let { namePresenter.onCriteriaChanged(it, widgetData.defaultName) }
    }

    private fun getCriteria(): Criteria? {
        // Grouping is replaced by campaign alone, whatever the saved criteria held.
        return widgetData.criteria?.copy(filters = filtersPresenter.getFilters(),
                groupings = listOf(GroupBy.campaign))
    }

    fun changeSelectedChartSize(size: ChartWidgetData.Size) {
        chartSizeAdapter.selectedItem = size
    }

    fun changeChartLegend(legend: ChartWidgetData.Legend) {
        legendAdapter.selectedItem = legend
        // Leaving TOGGLES can leave more than two value types selected, so the selection is
        // checked again.
        verifySelectedColumns()
    }

    // With more than two value types selected, deselects every column that doesn't share the kept value type
    fun verifySelectedColumns(column: Column? = null) {
        if (legendAdapter.selectedItem == ChartWidgetData.Legend.TOGGLES) {
            view!!.findViewById<TextView>(R.id.columnDataTypesPrompt).visibility = View.GONE
            return
        }

        // The set keeps first-seen order, so the types follow the order of the selected columns.
        val selectedValueTypes = columnPresenter.selectedColumns.map { it.valueType }.toSet().toList()
        // With two or fewer types nothing changes, and the prompt keeps its current visibility.
        if (selectedValueTypes.size <= 2) return
        view!!.findViewById<TextView>(R.id.columnDataTypesPrompt).visibility = View.VISIBLE
        // With a column, this picks the first selected type other than that column's type, which
        // exists because there are more than two types. For example, types [money, count, percent]
        // and a percent column give money, so count and percent stay selected. Without a column,
        // the first type is dropped.
        val originValueType = column?.let { col -> selectedValueTypes.first { it != col.valueType } } ?: selectedValueTypes.first()
        // Keeps only the selected columns whose value type differs from originValueType. All the rest
        // of the current selection stays checked.
        columnPresenter.setContent(columnPresenter.allColumnsOrdered,
                columnPresenter.selectedColumns.filter { it.valueType != originValueType }.toSet())
    }
}

/**
 * Gives the label string that chartSizeAdapter shows for each size.
 */
val ChartWidgetData.Size.nameResId get() = when (this) {
    ChartWidgetData.Size.SMALL -> R.string.size_small
    ChartWidgetData.Size.MEDIUM -> R.string.size_medium
    ChartWidgetData.Size.BIG -> R.string.size_big

}

/**
 * Gives the label string that legendAdapter shows for each legend option.
 */
val ChartWidgetData.Legend.nameResId get() = when (this) {
    ChartWidgetData.Legend.STANDARD -> R.string.legend_standard
    ChartWidgetData.Legend.TOGGLES -> R.string.legend_toggles
    ChartWidgetData.Legend.NONE -> R.string.legend_none
}
