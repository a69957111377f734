/*
 * ReportController runs the report screen. It takes its displays, router, reportContext and
 * criteriaStack from the ReportContract it delegates to. init wires the display callbacks and
 * registers observers on reportContext.criteriaLiveData and on the list view model's custom
 * variables. Each criteria value that is set then refreshes the list, the range bar, the grouping
 * labels and search, and is pushed onto criteriaStack, which back presses unwind. originCriteria,
 * syncCriteria and createOrUpdateCachedCriteriaIfNeeded reconcile the active criteria with the
 * saved report or bookmark and with the global criteria kept in AppStorage.
 */
package com.dorvivia.overview.activities.report

import android.arch.lifecycle.Observer
import android.content.Intent
import android.view.View

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.home.PageDefinition
import com.dorvivia.overview.activities.navigation.BottomNavigationCallback
import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.activities.report.list.ui.reportEntity.ReportEntityViewHolder
import com.dorvivia.overview.activities.report.list.ui.totals.TotalsVH
import com.dorvivia.overview.core.Groupings
import com.dorvivia.overview.core.Settings
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.core.UserPresets
import com.dorvivia.overview.customizable.CustomizableFragment
import com.dorvivia.overview.customizable.customization.constructWidgetNameSuggestion
import com.dorvivia.overview.customizable.store.WidgetRegister
import com.dorvivia.overview.customizable.widgets.totals.TotalsWidgetDataProvider
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.sharedUi.helpers.RevelationCoordinates
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnData
import com.dorvivia.overview.storage.AppStorage
import com.dorvivia.overview.storage.CriteriaVault
import com.dorvivia.overview.views.rangeToolbar.RangeBar

class ReportController(contract: ReportContract) : ReportContract by contract, ApplicationInjected,
        BottomNavigationCallback {

    /**
     * Each collaborator is obtained through NeedleLocator by property delegation, with this
     * controller as the owner.
     */
    private val groupings by NeedleLocator.LazyCachedValue<Groupings>(this, Groupings::class.java)
    private val criteriaVault by NeedleLocator.LazyCachedValue<CriteriaVault>(this, CriteriaVault::class.java)
    private val settings by NeedleLocator.LazyCachedValue<Settings>(this, Settings::class.java)
    internal val stats by NeedleLocator.LazyCachedValue<StatsReporter>(this, StatsReporter::class.java)
    private val storage by NeedleLocator.LazyCachedValue<AppStorage>(this, AppStorage::class.java)
    private val userPresets by NeedleLocator.LazyCachedValue<UserPresets>(this, UserPresets::class.java)

    /**
     * Observer for custom variables. It stores a new list in groupings and then repairs the active
     * criteria if a custom-variable grouping no longer exists.
     */
    private fun handleNewCustomVariables(customVariables: List<CustomVariableResource>?) {
        // A null list, or one equal to the stored list, is ignored. Otherwise the list is stored
        // before the criteria check, so it is kept even when no criteria exist yet.
        if (groupings.customVariables != customVariables && customVariables != null) {
            groupings.customVariables = customVariables
            val criteria = reportContext.criteriaLiveData.getValue() ?: return
            // check if defaultCustomVariable is present in the active criteria groupings
            // if yes, check if it is still available on the available custom variables list
            // in case not it has to be replaced by a default grouping
            // otherwise, grouping from active criteria would not match any selector from groupings list
            // (custom variables will match because they are fetched from backend and updated accordingly
            val defaultCustomVariableGrouping = criteria.groupings.firstOrNull { it.name.startsWith("customVariable") }
            val defaultCustomVariableGroupingName = defaultCustomVariableGrouping?.name
            // Matches when the grouping name ends with the variable's index, as getName does. For
            // grouping "customVariable3", a variable with index 3 counts as present, and one with
            // index 13 does not.
            val customVariable = customVariables.firstOrNull {
                defaultCustomVariableGroupingName?.endsWith(it.index.toString()) == true
            }
            // The whole grouping list is replaced by the single default category, but only when
            // the criteria had a customVariable grouping and none of the new variables matches it.
            if (defaultCustomVariableGroupingName != null && customVariable == null) {
                val defaultCategory = groupings.getDefaultCategory(criteria)
                reportContext.updateGroupings(listOf(defaultCategory))
            }
            bottomSheetDisplay.setGroupBy(
                    categories = groupings.getAvailableGroupingMenuItems(criteria),
                    groupings = criteria.groupings,
                    variables = groupings.customVariables
            )
            reportDisplay.setGroupingName(criteria.groupings, customVariables)
        }
    }

    /**
     * Headless means the screen was opened with no saved criteria id and no bookmark name. Leaving
     * such a screen through the navigation item also opens home.
     */
    private val headless get() = reportCriteriaId == 0L && bookmarkName.isEmpty()

    /**
     * Recomputed on each read. Saved criteria come first, rebased on the current global criteria.
     * Next is the bookmark's criteria as stored, without rebasing. The last fallback is the
     * initial defaults with the global criteria applied.
     */
    private val originCriteria
        get() = criteriaVault.getCriteria(reportCriteriaId)?.criteria
                ?.withGlobalCriteria(storage.globalCriteria)
                ?: criteriaVault.getBookmark(bookmarkName)?.criteria
                ?: AppStorage.Defaults.INITIAL_CRITERIA.withGlobalCriteria(storage.globalCriteria)

    /**
     * Handles row clicks in the report list.
     */
    inner class CachedRowListNavigationCallback : ReportEntityViewHolder.CachedRowNavigationCallback {

        override fun onItemClick(cachedRow: CachedRow, position: Int) {
            stats.reportEvent("nav_open_details",
                    "groupBy" to cachedRow.criteria.groupings.map { it.name }.joinToString(","),
                    "position" to position.toString()
            )
            // The settings flag decides whether a row click drills down or opens the detail
            // screen. The detail screen gets the last touch position for its reveal animation.
            if (settings.clickOnListItemPerformsDrilldown) {
                drilldown(cachedRow)
            } else {
                router.openDetailActivity(
                        cachedRow, position,
                        RevelationCoordinates(reportDisplay.lastTouchX, reportDisplay.lastTouchY)
                )
            }
        }

        // Drilldown from the row menu always drills down, whatever the click setting is.
        override fun onItemDrilldownClick(cachedRow: CachedRow) {
            stats.reportEvent(
                    "ua_c_drilldown",
                    "source" to "hamburger",
                    "groupBy" to cachedRow.criteria.groupings.joinToString(",", transform = { it.name })
            )
            drilldown(cachedRow)
        }

        override fun prepareColumnToDisplay(cachedRow: CachedRow): List<ReportColumnData> =
                reportColumnDataProvider.prepareColumnsForRowListItem(cachedRow)
    }

    inner class TotalsCallback : TotalsVH.TotalsCallback {

        /**
         * The block passed to the totals popup builds an empty totals widget that carries the
         * current criteria. It then returns to the dashboard page with the widget serialized as
         * JSON in the intent.
         */
        override fun onTotalsMoreButtonClicked(view: View) = reportDisplay.showTotalsPopupMenu(view) {
            stats.reportEvent("ua_c_createWidgetFromTotals")

            val widgetData = TotalsWidgetDataProvider.createEmptyWidgetData()
                    .copy(criteria = reportContext.criteria)

            // A suggested name is set only when criteria exist; otherwise the widget keeps the
            // empty template's name.
            val widgetDataWithName = reportContext.criteria
                    ?.let { it.constructWidgetNameSuggestion() }
                    ?.let { widgetData.copy(name = it) }
                    ?: widgetData

            navigateBackToHome(PageDefinition.DASHBOARD,
                    Intent().apply {
                        putExtra(CustomizableFragment.INTENT_KEY_NEW_WIDGET_DATA,
                                WidgetRegister.gson.toJson(widgetDataWithName))
                    })
        }

        override fun prepareColumnToDisplay(cachedRow: CachedRow): List<ReportColumnData> =
                reportColumnDataProvider.prepareColumnsForRowListItem(cachedRow)
    }


    internal fun navigateBackToHome(selectedPage: PageDefinition, intent: Intent? = null) {
        // The unrevelation is skipped only when the target is the REPORTS page.
        router.finishActivity(ignoreUnrevelation = selectedPage == PageDefinition.REPORTS)
        router.goHome(
                originalIntentWithExtras = (intent ?: Intent()).apply {
                    // The page travels as an enum ordinal, so reordering PageDefinition changes
                    // which page opens. Any extras already in the passed intent are kept.
                    putExtra("HOME_PAGE_ORDINAL", selectedPage.ordinal)
                }
        )
    }

    private fun registerObservers() {
        // Null values are skipped. Each non-null criteria value reloads the first batch, updates
        // the range bar, grouping name, group-by sheet and search, and then records itself in
        // criteriaStack.
        reportContext.criteriaLiveData.observe(lifecycleOwner, Observer {
            it?.let {
                dorviviaListViewModel?.firstBatch(it)
                rangeBarController.updateRange(it)
                reportDisplay.setGroupingName(it.groupings, groupings.customVariables)
                bottomSheetDisplay.setGroupBy(
                        categories = groupings.getAvailableGroupingMenuItems(it),
                        groupings = it.groupings,
                        variables = groupings.customVariables
                )
                searchController.onCriteriaChanged()

                // A value equal to the top of the stack is not pushed again, so re-posting the
                // same criteria does not add back-press steps.
                if (criteriaStack.lastOrNull() != it) {
                    criteriaStack += it
                }
            }
        })

        dorviviaListViewModel?.customVariables?.observe(lifecycleOwner, Observer(::handleNewCustomVariables))
    }

    private fun setupNavigationCallbacks() {
        bottomSheetDisplay.groupByClicked = {
            reportContext.updateGroupings(it)
            bottomSheetDisplay.setBottomSheetExpanded(false)
        }

        bottomSheetDisplay.onBottomSheetStateChanged = { isExpanded ->
            reportDisplay.updateFabToggle(isExpanded)
        }

        // When the list already holds items, they are refreshed in place. When the item list is
        // null or empty, reportContext.postItself() is called instead.
        reportDisplay.onRefresh = onRefresh@{
            dorviviaListViewModel?.items?.let {
                if (it.isNotEmpty()) {
                    dorviviaListViewModel?.refreshExistingEntities()
                    return@onRefresh
                }
            }
            reportContext.postItself()
        }

        reportDisplay.onSearch = {
            val isCollapsing = searchController.toggle()
            stats.reportEvent(if (isCollapsing) "search_a_collapse" else "search_action_expand")
        }

        reportDisplay.onNavigationItemClick = {
            router.finishActivity()
            if (headless) {
                router.goHome()
            }
        }

        reportDisplay.onFabClick = {
            bottomSheetDisplay.setBottomSheetExpanded(!bottomSheetDisplay.bottomSheetExpanded)
        }

        // Scrolling collapses the range bar before the sheet. If the bar was not yet collapsed,
        // the sheet closes after a 300 ms delay so the two animations do not overlap.
        listDisplay.onListScroll = {
            if (rangeBarController.rangeBarState == RangeBar.State.COLLAPSED) {
                bottomSheetDisplay.setBottomSheetExpanded(false)
            } else {
                rangeBarController.rangeBarState = RangeBar.State.COLLAPSED
                // Wait for range bar animation
                reportDisplay.postDelayed(
                        { bottomSheetDisplay.setBottomSheetExpanded(false) },
                        300
                )
            }
        }
    }

    /**
     * Returns true when the press was handled here. The checks run in order: close the sheet, then
     * collapse an expanded range bar, then restore the previous criteria. Only the first case that
     * applies runs.
     */
    fun consumeBackPress(): Boolean {
        when {
            bottomSheetDisplay.bottomSheetExpanded -> bottomSheetDisplay.setBottomSheetExpanded(false)
            rangeBarController.rangeBarState == RangeBar.State.EXPANDED ->
                rangeBarController.rangeBarState = RangeBar.State.COLLAPSED
            // Example: stack [A, B, C] gives previous = B, and the stack becomes [A]. Setting B
            // then makes the criteria observer push B, leaving [A, B]. That is why two entries are
            // dropped, not one.
            settings.backPressInReportRestoresPreviousCriteria && criteriaStack.size > 1 -> {
                val previous = criteriaStack[criteriaStack.size - 2]
                criteriaStack = criteriaStack.dropLast(2)
                reportContext.criteriaLiveData.value = previous
            }
            else -> return false
        }
        return true
    }

    /**
     * Does nothing without current criteria. Headless screens fall through both branches and store
     * nothing.
     */
    fun createOrUpdateCachedCriteriaIfNeeded() {
        val criteria = reportContext.criteria ?: return
        val recentReportsWithSameCriteria = criteriaVault.getRecentReportsForCriteriaIgnoringGlobal(criteria)
        when {
            // For a bookmark, changed criteria update the stored global criteria. They are cached
            // as a new recent report only if no recent report already has the same non-global
            // criteria.
            reportCriteriaId == 0L && bookmarkName.length > 0 -> if (criteria != originCriteria) {
                storage.globalCriteria = criteria.globalCriteria
                if (recentReportsWithSameCriteria.isEmpty()) {
                    criteriaVault.cacheCriteria(criteria)
                }
            }
            // For a saved report, other recent reports with the same criteria are removed, so only
            // this id keeps that criteria.
            reportCriteriaId != 0L -> {
                storage.globalCriteria = criteria.globalCriteria
                recentReportsWithSameCriteria.filter { reportCriteriaId != it.id }.forEach {
                    criteriaVault.removeCriteria(it.id)
                }
                // The origin is rebased on the current global criteria, so a change in global
                // criteria alone does not trigger an update.
                if (criteria != originCriteria.withGlobalCriteria(criteria.globalCriteria)) {
                    criteriaVault.updateCriteria(reportCriteriaId, criteria)
                }
            }
        }
    }

    /**
     * New groupings are applied only after drillDown succeeds. On TooManyFiltersException an error
     * is shown and the groupings stay unchanged. The default empty list keeps the current
     * groupings.
     */
    fun drilldown(cachedRow: CachedRow, groupings: List<GroupBy> = emptyList()) {
        try {
            drilldownRouter.drillDown(cachedRow)
            if (groupings.isNotEmpty()) reportContext.updateGroupings(groupings)
        } catch (exc: TooManyFiltersException) {
            errorDisplay.showErrorMessage(R.string.error_too_many_filters)
        }
    }

    /**
     * Observers and callbacks are attached only after the displays and the list controller are
     * initialized.
     */
    fun init() {
        reportDisplay.init()
        bottomSheetDisplay.init()
        navigationController.init()
        dorviviaListController.init(CachedRowListNavigationCallback(), TotalsCallback())

        registerObservers()
        setupNavigationCallbacks()
    }

    override fun onNavigationItemSelected(page: PageDefinition) {
        navigateBackToHome(page)
    }

    /**
     * Re-syncs search, the list's client and primary columns, and the navigation bar, then marks
     * REPORTS as selected.
     */
    fun resume() {
        searchController.initWithCriteria()
        searchController.registerCallbacks()
        dorviviaListController.verifyClientChanged()
        dorviviaListController.verifyPrimaryColumnsChanged()
        navigationController.sync()
        navigationController.setSelection(PageDefinition.REPORTS)
    }

    /**
     * With no criteria, the origin is applied and its global criteria are saved to storage.
     * Otherwise the criteria are rebased only when their global criteria differ from the stored
     * ones; equal values leave everything unchanged.
     */
    fun syncCriteria() {
        reportContext.criteria.also {
            when {
                it == null -> reportContext.criteria = originCriteria.also { storage.globalCriteria = it.globalCriteria }
                it.globalCriteria != storage.globalCriteria ->
                    reportContext.criteria = it.withGlobalCriteria(storage.globalCriteria)
            }
        }
    }
}
