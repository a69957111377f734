/*
 * Drives the report screen's grouping bottom sheet by wrapping its BottomSheetBehavior and a
 * GroupingRecyclerHelper, both looked up lazily from the activity's views. init must run first: it
 * wires the helper's click, expand and limit callbacks to stats events and to groupByClicked,
 * attaches the state callback, ties the toggle to multi-select, and asks for the non-expanded
 * state. Expanding or hiding the sheet flows through setLayoutExpanded and then out through
 * onBottomSheetStateChanged. Selection limit changes set or clear an error on the toggle's input
 * layout.
 */
package com.dorvivia.overview.activities.report

import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.TextInputLayout
import android.view.View
import android.widget.LinearLayout
import android.widget.ToggleButton

import com.dorvivia.overview.R
import com.dorvivia.overview.baseComponents.BaseActivity
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.criteria.MenuMetaCategory
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.sharedUi.groupingSelector.GroupingRecyclerHelper

class BottomSheetDisplay(val activity: BaseActivity) {

    /**
     * Receives the categories the helper reports on each grouping click, after the stats event is
     * sent; the default does nothing.
     */
    var groupByClicked: (categories: List<GroupBy>) -> Unit = {}

    /**
     * Lazy so the view lookup waits until first use, after the activity has its layout;
     * BottomSheetBehavior.from throws if the view carries no such behavior.
     */
    private val bottomSheetBehaviour: BottomSheetBehavior<LinearLayout> by lazy {
        BottomSheetBehavior.from(
            activity.findViewById<LinearLayout>(
                R.id.bottomSheet
            )
        )
    }

    var onBottomSheetStateChanged: ((bottomSheetExpanded: Boolean) -> Unit) = {}
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Only expanded and hidden change the layout; collapsed, dragging and settling skip
            // it.
            when (newState) {
                BottomSheetBehavior.STATE_EXPANDED -> {
                    activity.stats.reportEvent("ua_c_bottomGroupingExpand")
                    setLayoutExpanded(true)
                }
                BottomSheetBehavior.STATE_HIDDEN -> {
                    activity.stats.reportEvent("ua_c_bottomGroupingHidden")
                    setLayoutExpanded(false)
                }
            }
            // Runs for every state, so listeners also get false for dragging, settling and
            // collapsed.
            onBottomSheetStateChanged(newState == BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    /**
     * The helper gets a cap of 3 selected groupings and reports crossing it through
     * selectionLimitExceeded.
     */
    private val groupingRecyclerHelper: GroupingRecyclerHelper by lazy {
        GroupingRecyclerHelper(
            activity.findViewById(R.id.bottomRecycler),
            selectedGroupingsLimit = 3
        )
    }

    fun init() {
        with(groupingRecyclerHelper) {
            init()
            // The expanded flag is read when the click happens, so the event records whether the
            // sheet was expanded at that moment.
            onGroupingClicked = { categories ->
                activity.stats.reportEvent(
                    "chParam_grouping",
                    "groupBy" to categories.joinToString(",") { it.name },
                    "bottomSheetExpanded" to (bottomSheetBehaviour.state == BottomSheetBehavior.STATE_EXPANDED).toString()
                )
                groupByClicked(categories)
            }
            onGroupExpand = { category ->
                activity.stats.reportEvent("ua_c_groupOnBottomGrouping", "groupBy" to category.name)
            }
            selectionLimitExceeded = { exceeded, limit ->
                handleSelectionLimit(exceeded, limit)
            }
        }
        bottomSheetBehaviour.setBottomSheetCallback(bottomSheetCallback)
        activity.findViewById<ToggleButton>(R.id.multiSelectionToggle)
            .setOnCheckedChangeListener { _, isChecked ->
                groupingRecyclerHelper.multiSelectEnabled = isChecked
            }
        // Starts the sheet out of the expanded state: hidden if the behavior is hideable,
        // otherwise collapsed.
        setBottomSheetExpanded(false)
    }

    fun setBottomSheetExpanded(value: Boolean) {
        // The state is set in a posted runnable, so it applies after this call returns;
        // bottomSheetExpanded read straight afterwards still shows the old state.
        activity.findViewById<LinearLayout>(R.id.bottomSheet).post {
            // For example, false with isHideable true gives STATE_HIDDEN, and false with
            // isHideable false gives STATE_COLLAPSED.
            bottomSheetBehaviour.state = when {
                value -> BottomSheetBehavior.STATE_EXPANDED
                bottomSheetHideable -> BottomSheetBehavior.STATE_HIDDEN
                else -> BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    fun setGroupBy(
        categories: List<MenuMetaCategory>,
        groupings: List<GroupBy>,
        variables: List<CustomVariableResource>
    ) {
        groupingRecyclerHelper.setGroupBy(
            categories,
            groupings,
            variables
        )
    }

    /**
     * Runs on both expand and hide. The switch frame is shown only when expanded and multi-select
     * is reset each time; an open category is closed only when hiding.
     */
    fun setLayoutExpanded(detailedFiltersExpanded: Boolean) {
        activity.findViewById<LinearLayout>(R.id.multiGroupingSwitchFrame).visibility =
            if (detailedFiltersExpanded) View.VISIBLE else View.GONE
        groupingRecyclerHelper.refreshDataInAdapters()
        // If the toggle was checked, unchecking it fires the listener set in init, which also
        // turns multi-select off in the helper.
        activity.findViewById<ToggleButton>(R.id.multiSelectionToggle).isChecked = false
        if (!detailedFiltersExpanded) {
            groupingRecyclerHelper.closeExpandedCategory()
        }
    }

    /**
     * When exceeded is true, the error shows the limit text formatted with limit; when false, the
     * error is cleared.
     */
    private fun handleSelectionLimit(exceeded: Boolean, limit: Int) {
        if (exceeded) {
            activity.findViewById<TextInputLayout>(R.id.multiSelectionToggleInputLayout)
                .error = activity.getString(
                R.string.bottom_sheet_selection_limit_exceeded,
                limit
            )
        } else {
            activity.findViewById<TextInputLayout>(R.id.multiSelectionToggleInputLayout).error =
                null
        }
    }

    /**
     * Mirrors the behavior's isHideable; setBottomSheetExpanded reads it to choose between hidden
     * and collapsed.
     */
    private var bottomSheetHideable: Boolean
        get() = bottomSheetBehaviour.isHideable
        set(value) {
            bottomSheetBehaviour.isHideable = value
        }

    /**
     * Reads the behavior's current state, so it lags behind a setBottomSheetExpanded call that is
     * still pending.
     */
    val bottomSheetExpanded
        get() = bottomSheetBehaviour.state == BottomSheetBehavior.STATE_EXPANDED

    /**
     * Reads the toggle's checked state, which setLayoutExpanded clears on every expand or hide.
     */
    val multiSelectionEnabled
        get() = activity.findViewById<ToggleButton>(R.id.multiSelectionToggle).isChecked
}
