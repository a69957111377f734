/*
 * Connects a range toolbar view to a RangeController. It fills the ordering and time-range
 * spinners and the visibility and sort-direction recycler lists, and sends each user change to the
 * controller after counting it and reporting a stats event. Subclasses supply the RangeBar view
 * and a FragmentManager, and every widget is looked up by id on that bar, so init must run once
 * the bar's views exist. The controller pushes state back through showSelection, showRange and
 * updateDetails. A counter keyed by STAT_ID adds up changes and is consumed and reported as
 * "interactions" each time the bar collapses.
 */
package com.dorvivia.overview.views.rangeToolbar

import android.support.annotation.DimenRes
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.v4.app.FragmentManager
import android.support.v7.widget.AppCompatSpinner
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.beltenex.common.views.utils.AppCompatSpinnerWithCallbackOnItemReSelection
import com.beltenex.common.views.utils.EnumSpinnerAdapter
import com.beltenex.common.views.utils.SpinnerInteractionListener
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.joanzapata.iconify.widget.IconTextView
import com.dorvivia.overview.R
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.reports.OrderByDirection
import com.dorvivia.overview.model.reports.Visibility
import com.dorvivia.overview.model.time.OffsetDateRange
import com.dorvivia.overview.model.time.ShiftUnit
import com.dorvivia.overview.model.time.TimeRangeType
import com.dorvivia.overview.sharedUi.helpers.ResCache
import com.dorvivia.overview.sharedUi.modelExtensions.nameResId
import com.dorvivia.overview.sharedUi.reusable.EnumRecyclerAdapter

import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

import timber.log.Timber

/**
 * showSortBy controls the sort container and the sort labels in the details row. expandable
 * controls whether the toggle button is enabled, whether the details row is shown and whether the
 * expand and collapse click listeners are installed.
 */
abstract class RangeBarDisplay(private val rangeController: RangeController,
                               private val showSortBy: Boolean = true,
                               private val expandable: Boolean = true) : ApplicationInjected {
    /**
     * Resolved through NeedleLocator for this injected instance. Every change handler below counts
     * and reports through it before calling the controller.
     */
    val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)
    abstract val fragmentManager: FragmentManager
    abstract val rangeBar: RangeBar

    /**
     * These formatters serve getRangeDescription: a medium localized date for day-based ranges,
     * the month name with year, the year alone, and a short localized time for hour ranges.
     */
    private val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
    private val monthFormatter = DateTimeFormatter.ofPattern("LLLL, yyyy")
    private val yearFormatter = DateTimeFormatter.ofPattern("yyyy")
    private val hourFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)

    var rangeBarState: RangeBar.State
        get() = rangeBar.expandState
        set(value) {
            rangeBar.expandState = value
        }

    /**
     * Has no backing field. It reads and writes the enabled flag of the next button on the bar
     * directly.
     */
    private var nextEnabled: Boolean
        get() {
            return rangeBar.findViewById<ImageButton>(R.id.range_next_button).isEnabled
        }
        set(value) {
            rangeBar.findViewById<ImageButton>(R.id.range_next_button).isEnabled = value
        }

    private var availableSortColumns: List<Column> = listOf()


    /**
     * The setter finds the position in availableSortColumns, the same list the ordering spinner
     * adapter is built from in setupSpinners. The two lists must therefore match in content and
     * order.
     */
    private var orderBy
        get() = rangeBar.findViewById<AppCompatSpinner>(R.id.orderingSpinner).selectedItem as Column
        set(value) {
            val position = availableSortColumns.indexOf(value)
            rangeBar.findViewById<AppCompatSpinner>(R.id.orderingSpinner).setSelection(position)
        }

    private var orderByDirection
        get() = sortOrderAdapter.selectedItem
        set(value) {
            sortOrderAdapter.selectedItem = value
        }

    var visibility
        get() = visibilityAdapter.selectedItem
        set(value) {
            visibilityAdapter.selectedItem = value
        }

    /**
     * Selection uses the enum ordinal, which depends on the spinner adapter being built from
     * TimeRangeType.values() in declaration order.
     */
    private var timeRangeType
        get() = rangeBar.findViewById<AppCompatSpinnerWithCallbackOnItemReSelection>(R.id.rangeSpinner).selectedItem as TimeRangeType
        set(value) {
            // Clears userSelection before setSelection, so the spinner can tell this selection
            // made in code apart from a pick made by the user.
            rangeBar.findViewById<AppCompatSpinnerWithCallbackOnItemReSelection>(R.id.rangeSpinner).userSelection = false
            rangeBar.findViewById<AppCompatSpinnerWithCallbackOnItemReSelection>(R.id.rangeSpinner).setSelection(value.ordinal)
        }
    private var sortByVisible
        get() = rangeBar.findViewById<LinearLayout>(R.id.sortByContainer).visibility == View.VISIBLE
        set(value) {
            // GONE rather than INVISIBLE, so the hidden container takes no layout space.
            rangeBar.findViewById<LinearLayout>(R.id.sortByContainer).visibility = if (value) View.VISIBLE else View.GONE
        }


    /**
     * availableSortColumns must be assigned before setupSpinners, because the ordering spinner
     * adapter is built from it. Otherwise that spinner would get the initial empty list. Calling
     * init again replaces the adapters and listeners.
     */
    fun init(availableSortCols: List<Column>) {
        availableSortColumns = availableSortCols
        sortByVisible = showSortBy
        rangeBar.findViewById<ImageButton>(R.id.expandToggle).isEnabled = expandable
        rangeBar.findViewById<LinearLayout>(R.id.detailsContainer).visibility = if (expandable) View.VISIBLE else View.GONE
        setupSpinners()
        setupListeners()
        setupAdapter()
    }

    fun showDateRangeDialog(dateRange: OffsetDateRange, callback: DateRangePickerDialog.Callback) {
        DateRangePickerDialog.create(callback, dateRange).show(fragmentManager, "")
    }

    fun showRange(dateRange: OffsetDateRange) {
        rangeBar.findViewById<TextView>(R.id.range_from_to_text_view).text = getRangeDescription(dateRange)
        // For example, offsetDiff 1 with offsetTo 0 gives 1 <= 0, which disables next. offsetTo -1
        // gives 1 <= 1, which enables it.
        nextEnabled = dateRange.offsetDiff <= Math.abs(dateRange.offsetTo)
    }

    /**
     * A range with offsetDiff 1 is labelled by its start alone, in the unit's own format. Wider
     * ranges are shown as "start - end".
     */
    private fun getRangeDescription(range: OffsetDateRange): String {
        val localRange = range.toLocalDateRange()
        return when {
            range.offsetDiff == 1 -> when(range.offsetUnit) {
                ShiftUnit.Month -> monthFormatter.format(localRange.from)
                ShiftUnit.Year -> yearFormatter.format(localRange.from)
                ShiftUnit.Hour -> hourFormatter.format(localRange.from)
                else -> dateFormatter.format(localRange.from)
            }
            else -> when(range.offsetUnit) {
                ShiftUnit.Hour -> {
                    val now = LocalDateTime.now()
                    // Hour spans are clamped to the current time, so a span that reaches into the
                    // future ends its label at now.
                    val end = if(localRange.to.isBefore(now)) localRange.to else now
                    hourFormatter.format(localRange.from) + " - " + hourFormatter.format(end)
                }
                else -> dateFormatter.format(localRange.from) + " - " + dateFormatter.format(localRange.to.minusDays(1))
            }
        }
    }

    /**
     * The lambdas capture stats and rangeController but run only when an item is chosen. Declaring
     * this adapter after the methods that use it is safe, because property initializers run during
     * construction.
     */
    private val visibilityAdapter = EnumRecyclerAdapter(Visibility.values().asList(),
            {
                stats.increaseCounter(STAT_ID)
                stats.reportEvent("chParam_visibility", "value" to it.name)
                rangeController.onVisibilityChange(it)
            },
            { it.nameResId })
    private val sortOrderAdapter = EnumRecyclerAdapter(OrderByDirection.values().asList(), {
        stats.increaseCounter(STAT_ID)
        stats.reportEvent("chParam_sortDirection", "value" to it.name)
        rangeController.onOrderByDirectionChange(it)
    }
    ) { it.nameResId }

    private fun setupAdapter() {
        rangeBar.findViewById<RecyclerView>(R.id.visibilityRecycler).adapter = visibilityAdapter
        // The span count equals the item count, so with VERTICAL orientation all options are laid
        // out side by side in a single row.
        rangeBar.findViewById<RecyclerView>(R.id.visibilityRecycler).layoutManager = StaggeredGridLayoutManager(visibilityAdapter.itemCount, StaggeredGridLayoutManager.VERTICAL)
        rangeBar.findViewById<RecyclerView>(R.id.orderByDirectionRecycler).adapter = sortOrderAdapter
        rangeBar.findViewById<RecyclerView>(R.id.orderByDirectionRecycler).layoutManager = StaggeredGridLayoutManager(sortOrderAdapter.itemCount, StaggeredGridLayoutManager.VERTICAL)
    }

    private fun setupListeners() {
        rangeBar.findViewById<ImageButton>(R.id.range_prev_button).setOnClickListener {
            stats.increaseCounter(STAT_ID)
            stats.reportEvent("chParam_prevPeriod")
            rangeController.changeToPreviousPeriod()
        }
        rangeBar.findViewById<ImageButton>(R.id.range_next_button).setOnClickListener {
            stats.increaseCounter(STAT_ID)
            stats.reportEvent("chParam_nextPeriod")
            rangeController.changeToNextPeriod()
        }
        // The toggle button and the bar itself both flip the state, so a tap anywhere on the bar
        // expands or collapses it.
        if (expandable) {
            rangeBar.findViewById<ImageButton>(R.id.expandToggle).setOnClickListener {
                toggleRangeBarExpandedCollapsed()
            }
            rangeBar.setOnClickListener {
                toggleRangeBarExpandedCollapsed()
            }
        }
        // These hooks are set even when the bar is not expandable, so state changes made in code
        // through rangeBarState are still reported.
        rangeBar.onExpand = {
            stats.reportEvent("ua_c_rangeBarExpand")
        }
        // The collapse event carries the number of increaseCounter(STAT_ID) calls consumed since
        // they were last taken, which gives the number of changes made while the bar was open.
        rangeBar.onCollapse = {
            val modificationCount = stats.consumeEventCounter(STAT_ID)
            stats.reportEvent("ua_c_rangeBarCollapse", "interactions" to modificationCount.toString())
        }
    }

    private fun setupSpinners() {
        setUpSpinner(rangeBar.findViewById<AppCompatSpinner>(R.id.orderingSpinner),
                { it.nameResId },
                availableSortColumns, {
            stats.increaseCounter(STAT_ID)
            stats.reportEvent("chParam_orderBy", "value" to it.name)
            rangeController.onOrderByChange(it)
        })
        setUpSpinner(
                rangeBar.findViewById<AppCompatSpinnerWithCallbackOnItemReSelection>(R.id.rangeSpinner),
                { it.nameResId },
                TimeRangeType.values().asList(), {
            stats.increaseCounter(STAT_ID)
            stats.reportEvent("chParam_dateRange", "value" to it.name)

            // Both controller callbacks receive the same TimeRangeType, onTimeRangeChanged first.
            rangeController.onTimeRangeChanged(it)
            rangeController.onTimeRangeTypeChanged(it)
        }, R.layout.view_spinner_layout_calendar, R.id.spinnerLayoutCalendarTextId
        )
    }

    private fun toggleRangeBarExpandedCollapsed() {
        when (rangeBar.expandState) {
            RangeBar.State.EXPANDED -> rangeBar.expandState = RangeBar.State.COLLAPSED
            RangeBar.State.COLLAPSED -> rangeBar.expandState = RangeBar.State.EXPANDED
            // From HIDDEN the toggle goes to COLLAPSED first, not straight to EXPANDED.
            RangeBar.State.HIDDEN -> rangeBar.expandState = RangeBar.State.COLLAPSED
        }
    }

    private fun <T> setUpSpinner(spinner: Spinner,
                                 toName: (T) -> Int,
                                 choices: List<T>,
                                 onChange: (T) -> Unit = {},
                                 @LayoutRes layout: Int = R.layout.view_spinner_layout,
                                 @IdRes textId: Int = R.id.spinnerLayoutText): Spinner {
        val listener = object : SpinnerInteractionListener() {
            override fun onUserSelectionChange(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions outside choices, such as a negative position or an index past the end
                // of the list, are ignored.
                if (position >= 0 && choices.size > position) {
                    try {
                        // Exceptions from the callback are logged through Timber instead of being
                        // passed back to the spinner's event dispatch.
                        onChange(choices[position])
                    } catch (ex: Throwable) {
                        Timber.e(ex, "Unable to invoke spinner callback")
                    }
                }
            }
        }
        spinner.adapter = EnumSpinnerAdapter(choices, spinner.context,
                toName, layoutResId = layout, textViewId = textId, itemLayoutResId = R.layout.view_spinner_simple, itemTextViewId = R.id.spinnerSimpleText)
        spinner.onItemSelectedListener = listener
        // The same listener object gets both touch events and selection events.
        spinner.setOnTouchListener(listener)
        return spinner
    }

    private fun buildDetailLabel(text: String, @DimenRes rightPadding: Int = R.dimen.zero): TextView {
        // IconTextView renders Iconify tokens such as "{fa-eye}" as font icons. The right padding
        // is resolved from a dimension resource to pixels through ResCache.
        return IconTextView(rangeBar.context).apply {
            setText(text)
            setTextAppearance(context, R.style.text_very_small_label)
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
            gravity = Gravity.CENTER
            setPadding(0, 0, ResCache.cachedPixels(rightPadding, context), 0)
        }
    }

    /**
     * Sets each control to match criteria. Setting orderBy depends on init having filled
     * availableSortColumns.
     */
    fun showSelection(criteria: Criteria) {
        orderBy = criteria.orderBy
        orderByDirection = criteria.orderDirection
        visibility = criteria.visibility
        timeRangeType = criteria.timeRange.rangeType
    }

    fun updateDetails(criteria: Criteria) {
        // The details row is rebuilt from scratch on each call, so repeated calls do not pile up
        // labels.
        rangeBar.findViewById<LinearLayout>(R.id.detailsContainer).removeAllViews()
        rangeBar.findViewById<LinearLayout>(R.id.detailsContainer).addView(buildDetailLabel("{fa-eye}", R.dimen.tag_margin))
        // The visibility text comes from the adapter's current selection, not from criteria.
        // showSelection has to run first for the label to match criteria. The label gets a right
        // margin only when sort labels follow it.
        rangeBar.findViewById<LinearLayout>(R.id.detailsContainer).addView(buildDetailLabel(rangeBar.context.getString(visibility.nameResId).toLowerCase(),
                if (showSortBy) R.dimen.tag_margin else R.dimen.zero))
        if (showSortBy) {
            rangeBar.findViewById<LinearLayout>(R.id.detailsContainer).addView(buildDetailLabel(sortDirectionMark(criteria.orderDirection), R.dimen.tag_margin))
            rangeBar.findViewById<LinearLayout>(R.id.detailsContainer).addView(buildDetailLabel(sortSentence(criteria.orderBy)))
        }
    }

    /**
     * The when covers both directions, so each one maps to its Iconify sort icon token.
     */
    private fun sortDirectionMark(orderByDirection: OrderByDirection) =
            when (orderByDirection) {
                OrderByDirection.asc -> "{fa-sort-amount-asc}"
                OrderByDirection.desc -> "{fa-sort-amount-desc}"
            }

    /**
     * Produces "by " followed by the column's localized name in lower case.
     */
    private fun sortSentence(sortColumn: Column) = "by ${rangeBar.context.getString(sortColumn.nameResId).toLowerCase()}"

    companion object {
        /**
         * Key of the shared interaction counter that the change handlers increase and the collapse
         * hook consumes.
         */
        const val STAT_ID = "rangeBar"
    }
}
