/*
 * Hosts the editor for a totals widget. It builds lazy presenters over views in the inflated
 * layout, fills them from widgetData in onViewCreated, and assembles a new TotalsWidgetData from
 * their state in getUpdatedWidgetData. Presenters report edits through onFiltersChanged,
 * onSearchChange and onGroupingChange. These read the rebuilt criteria and update the name
 * suggestion, the grouping and the search widgets. The chart switch follows
 * applicableForAggregated: criteria with tags or a phrase disable and uncheck it and show a
 * prompt. Each lazy presenter dereferences view!!, so none may be touched before the view exists.
 */
package com.dorvivia.overview.customizable.widgets.totals.customization

import android.os.Bundle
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
import com.dorvivia.overview.customizable.customization.WidgetSearchPresenter
import com.dorvivia.overview.customizable.widgets.totals.TotalsWidgetData
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.criteria.TotalsColumns
import com.dorvivia.overview.model.reports.ReportFilters
import com.dorvivia.overview.model.reports.Visibility

/**
 * True only with no tags, an empty phrase and ALL visibility. Criteria with tags ["x"] give false;
 * the filters field is not checked.
 */
val Criteria.applicableForAggregated: Boolean
    get() = tags.isEmpty() && filter.isEmpty() && visibility == Visibility.ALL

class TotalsCustomizationFragment : CustomizationFragment<TotalsWidgetData>() {

    /**
     * Lazy, so the views are looked up on first use, which must come after onViewCreated; earlier
     * access fails at view!!.
     */
    private val stylePresenter by lazy {
        StylePresenter(
            radioS1 = view!!.findViewById(R.id.radioStyle1),
            radioS2 = view!!.findViewById(R.id.radioStyle2),
            tileView = view!!.findViewById(R.id.tileColumnView),
            singleLine = view!!.findViewById(R.id.singleLineColumnView)
        )
    }

    private val columnPresenter by lazy {
        ColumnCustomizationPresenter(
            view = view!!.findViewById(R.id.columnsRecycler)
        )
    }

    private val filtersPresenter by lazy {
        FiltersPresenter(
            recycler = view!!.findViewById(R.id.filtersRecycler),
            addFilterButton = view!!.findViewById(R.id.addFilterButton),
            jobHolder = this,
            onChange = this::onFiltersChanged
        )
    }

    private val searchPresenter by lazy {
        WidgetSearchPresenter(
            searchEditText = view!!.findViewById(R.id.queryEditText),
            tagsView = view!!.findViewById(R.id.tagTextView),
            clearTagsButton = view!!.findViewById(R.id.clearTagsButton),
            clearTextButton = view!!.findViewById(R.id.clearTextButton),
            container = view!!.findViewById(R.id.searchContainer),
            onChange = this::onSearchChange
        )
    }

    private val namePresenter by lazy {
        NamePresenter(
            nameEditText = view!!.findViewById(R.id.widgetName),
            changeNameButton = view!!.findViewById(R.id.changeNameButton),
            suggestFrame = view!!.findViewById(R.id.updateNameFrame),
            suggestTextView = view!!.findViewById(R.id.updateNameText),
            fragmentActivity = requireActivity()
        )
    }

    private val searchTagFiltersTogglePresenter by lazy {
        SearchTagTogglePresenter(
            radioTags = view!!.findViewById(R.id.radioTag),
            radioPhrase = view!!.findViewById(R.id.radioPhrase),
            frameTags = view!!.findViewById(R.id.frameTag),
            framePhrase = view!!.findViewById(R.id.framePhrase),
            onRadioChange = this::onSearchChange
        )
    }

    private val groupingPresenter by lazy {
        GroupingPresenter(
            onGroupingChange = this::onGroupingChange
        )
    }

    /**
     * Rebuilt on every read from the stored criteria plus the current presenter state, and null
     * when widgetData.criteria is null. Visibility is forced to ALL. The toggle keeps only one
     * search mode: PHRASE empties tags and TAGS blanks the phrase. Groupings are replaced by the
     * single grouping currently chosen.
     */
    private val criteria: Criteria?
        get() = widgetData.criteria?.copy(
            filters = filtersPresenter.getFilters(),
            visibility = Visibility.ALL,
            filter = if (searchTagFiltersTogglePresenter.state == SearchTagTogglePresenter.State.PHRASE) searchPresenter.searchPhrase else "",
            tags = if (searchTagFiltersTogglePresenter.state == SearchTagTogglePresenter.State.TAGS) searchPresenter.tags else listOf(),
            groupings = listOf(groupingPresenter.grouping)
        )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the root's layout parameters are not resolved against
        // container.
        return inflater.inflate(R.layout.fragment_totals_customization, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupUi runs first so the switch listener is in place before initData sets the saved
        // chart state.
        setupUi()
        initData()
    }

    private fun initData() {
        val chartsVisible = widgetData.showCharts
        view!!.findViewById<SwitchCompat>(R.id.showChartToggle).isChecked = chartsVisible

        // Tracked columns keep their saved order, and any tracked column missing from that order
        // is appended. For example, saved [B, X, A] with trackerItems [A, B, C] and X untracked
        // gives [B, A, C].
        val availableColumns = (widgetData.allColumnsOrdered.filter { it in TotalsColumns.trackerItems } + TotalsColumns.trackerItems.filter { it !in widgetData.allColumnsOrdered })
        columnPresenter.setContent(
            availableColumns,
            widgetData.columns
        )

        widgetData.criteria?.let {
            groupingPresenter.grouping = it.primaryGrouping
            filtersPresenter.init(it)
        }
        namePresenter.name = widgetData.name

        // Redraws the previews with the saved chart flag, replacing the charted default from
        // StylePresenter's init.
        stylePresenter.reloadViews(chartsVisible)
        stylePresenter.setStyle(widgetData.itemStyle)

        widgetData.criteria?.let {
            searchPresenter.init(searchPhrase = it.filter, tags = it.tags)
            // Starts in TAGS mode only when saved tags exist; with no tags, including when both
            // are empty, it starts in PHRASE mode.
            searchTagFiltersTogglePresenter.state = if (it.tags.isNotEmpty()) SearchTagTogglePresenter.State.TAGS else SearchTagTogglePresenter.State.PHRASE
            onGroupingChange(it.primaryGrouping)
        }

        // Runs last so the chart switch reflects the criteria restored above.
        updateAggregatedPromptVisibility()
    }

    /**
     * The elvis operator binds tighter than &&, so charts are kept only when the switch is on and
     * the criteria apply; null criteria give false. An empty edited name falls back to the stored
     * name.
     */
    override fun getUpdatedWidgetData(): TotalsWidgetData {
        return widgetData.copy(
            showCharts = view!!.findViewById<SwitchCompat>(R.id.showChartToggle).isChecked && criteria?.applicableForAggregated ?: false,
            criteria = criteria,
            itemStyle = stylePresenter.style,
            allColumnsOrdered = columnPresenter.allColumnsOrdered,
            columns = columnPresenter.selectedColumns.toSet(),
            name = namePresenter.name.takeIf { it.isNotEmpty() } ?: widgetData.name
        )
    }

    /**
     * The name suggestion uses the incoming filters rather than the presenter's. The prompt is not
     * refreshed here because applicableForAggregated ignores filters.
     */
    fun onFiltersChanged(reportFilters: ReportFilters) {
        criteria?.copy(
            filters = reportFilters
        )?.let {
            namePresenter.onCriteriaChanged(it, widgetData.defaultName)
        }

        criteria?.let { groupingPresenter.updateOnCriteriaChange(it) }
    }

    fun onGroupingChange(grouping: GroupBy) {
        searchPresenter.updateForNewGrouping(grouping)
        searchTagFiltersTogglePresenter.updateForNewGrouping(grouping)
    }

    /**
     * Tags and phrase decide whether charts apply, so each search edit updates both the name
     * suggestion and the chart prompt.
     */
    fun onSearchChange() {
        criteria?.let {
            namePresenter.onCriteriaChanged(it, widgetData.defaultName)
        }
        updateAggregatedPromptVisibility()
    }

    private fun setupUi() {
        // Toggling only redraws the previews; the saved value is read from the switch in
        // getUpdatedWidgetData.
        view!!.findViewById<SwitchCompat>(R.id.showChartToggle).setOnCheckedChangeListener { _, isChecked ->
            stylePresenter.reloadViews(showCharts = isChecked)
        }
    }

    // Charts can only be shown when the criteria are applicable for aggregated data
    private fun updateAggregatedPromptVisibility() {
        // The != true test counts null criteria as not applicable.
        val notApplicable = criteria?.applicableForAggregated != true
        view!!.findViewById<TextView>(R.id.aggregatedLabelPrompt).visibility = if (notApplicable) View.VISIBLE else View.GONE
        if (notApplicable) {
            view!!.findViewById<SwitchCompat>(R.id.showChartToggle).isChecked = false
            view!!.findViewById<SwitchCompat>(R.id.showChartToggle).isEnabled = false
        } else if (view!!.findViewById<SwitchCompat>(R.id.showChartToggle).isEnabled.not()) {
            view!!.findViewById<SwitchCompat>(R.id.showChartToggle).isChecked = widgetData.showCharts
            view!!.findViewById<SwitchCompat>(R.id.showChartToggle).isEnabled = true
        }
    }
}
