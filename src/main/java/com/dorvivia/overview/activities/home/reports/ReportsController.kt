/*
 * Drives the reports home list, which has three collapsible sections: new report, recent reports
 * and bookmarks. The controller gets state, router, display, errorDisplay and reportContext by
 * delegating to the contract passed in. Every user action from the adapter callbacks reports a
 * stats event, copies state into a new value and then either opens a report through the router or
 * rebuilds the whole list. init must run before resume, because display.init creates the adapter
 * that refreshReportTabs feeds through display.setRecentReports.
 */
package com.dorvivia.overview.activities.home.reports

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.home.reports.recycler.BookmarkEntity
import com.dorvivia.overview.activities.home.reports.recycler.LabelEntity
import com.dorvivia.overview.activities.home.reports.recycler.LabelEntity.LabelConfig
import com.dorvivia.overview.activities.home.reports.recycler.NewReport
import com.dorvivia.overview.activities.home.reports.recycler.NoBookmarksEntity
import com.dorvivia.overview.activities.home.reports.recycler.NoRecentReportsEntity
import com.dorvivia.overview.activities.home.reports.recycler.RecentReportEntity
import com.dorvivia.overview.activities.home.reports.recycler.ReportEntity
import com.dorvivia.overview.activities.home.reports.recycler.ReportsAdapter
import com.dorvivia.overview.core.Groupings
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.profile.Bookmark
import com.dorvivia.overview.model.profile.RecentReport
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.sharedUi.helpers.RevelationCoordinates
import com.dorvivia.overview.storage.AppStorage
import com.dorvivia.overview.storage.CriteriaVault

import org.threeten.bp.ZonedDateTime

class ReportsController(contract: ReportsContract) : ReportsContract by contract, ApplicationInjected, ReportsAdapter.Callback {
    private val criteriaVault: CriteriaVault by NeedleLocator.LazyCachedValue(this, CriteriaVault::class.java)
    private val groupings: Groupings by NeedleLocator.LazyCachedValue(this, Groupings::class.java)
    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    fun pause() {
        // Counts the expanded sections. For example, if recent reports and bookmarks are open but
        // new report is closed, the count is "2".
        val expandedSectionsCount: Int = listOf(state.bookmarksExpanded, state.createReportExpanded, state.recentReportsExpanded)
                .count { it }
        stats.reportEvent("endStatus_expandedSections",
                "expandedSectionsCount" to expandedSectionsCount.toString(),
                "bookmarksExpanded" to state.bookmarksExpanded.toString(),
                "createReportExpanded" to state.createReportExpanded.toString(),
                "recentReportsExpanded" to state.recentReportsExpanded.toString())
    }

    /**
     * display.init comes first because it creates the adapter. With no recent reports, the new
     * report section opens and recent reports stays closed. Bookmarks open only if any exist.
     */
    fun init() {
        display.init(this)
        state = state.copy(
                createReportExpanded = criteriaVault.recentReports.isEmpty(),
                recentReportsExpanded = criteriaVault.recentReports.isNotEmpty(),
                bookmarksExpanded = criteriaVault.bookmarks.isNotEmpty())
    }

    fun resume() {
        refreshReportTabs()
    }

    /**
     * Rebuilds the full list on every call, in a fixed order: each section's label is followed by
     * its content, but only when that section is expanded.
     */
    private fun refreshReportTabs() {
        val list = ArrayList<ReportEntity>()

        // A collapsed section's label is marked as the last item, since nothing follows it in that
        // section.
        list.add(LabelEntity(LabelConfig.NewReport, state.createReportExpanded, isLastItem = !state.createReportExpanded))
        if (state.createReportExpanded) {
            list.add(NewReport(
                    groupings.getAvailableGroupingMenuItems(AppStorage.Defaults.INITIAL_CRITERIA),
                    groupings.customVariables
            ))
        }

        list.add(LabelEntity(LabelConfig.RecentReports, state.recentReportsExpanded, isLastItem = !state.recentReportsExpanded))
        if (state.recentReportsExpanded) {
            if (criteriaVault.recentReports.isNotEmpty()) {
                // Only the final entry is marked last. With three recent reports the flags are
                // false, false, true.
                list.addAll(criteriaVault.recentReports.mapIndexed { i: Int, r: RecentReport ->
                    RecentReportEntity.fromRecentReport(r).copy(isLastItem = i == criteriaVault.recentReports.size - 1)
                })
            } else {
                // An expanded section with no entries shows a placeholder row instead of nothing.
                list.add(NoRecentReportsEntity())
            }
        }

        list.add(LabelEntity(LabelConfig.Bookmarks, state.bookmarksExpanded, isLastItem = !state.bookmarksExpanded))
        if (state.bookmarksExpanded) {
            if (criteriaVault.bookmarks.isNotEmpty()) {
                list.addAll(criteriaVault.bookmarks.mapIndexed { i: Int, b: Bookmark ->
                    BookmarkEntity.fromBookmark(b).copy(isLastItem = i == criteriaVault.bookmarks.size - 1)
                })
            } else {
                list.add(NoBookmarksEntity())
            }
        }
        // The display gets a fresh list each time rather than incremental changes.
        display.setRecentReports(list)
    }

    /**
     * Copies the current criteria with the chosen grouping as the only grouping. If reportContext
     * has no criteria, no report opens, but the event and lastReportOrigin are still recorded.
     */
    override fun onCreateNewReport(groupBy: GroupBy) {
        stats.reportEvent("nav_open_newReport", "groupBy" to groupBy.name)
        state = state.copy(lastReportOrigin = LabelConfig.NewReport)
        reportContext.criteriaLiveData.value?.copy(groupings = listOf(groupBy))?.let { newCriteria ->
            val recentReportId = criteriaVault.getIdByCriteriaIgnoringGlobal(newCriteria)
            // This is null when the recent reports label has no view on screen. In that case the
            // unrevelation coordinates are passed as null.
            val labelPosition = display.getRecentReportsLabelPosition()
            if (recentReportId != null) {
                openRecentReport(recentReportId, labelPosition?.first, labelPosition?.second)
            } else {
                criteriaVault.cacheCriteria(newCriteria).let {
                    // Expands recent reports before navigating, so the newly cached report is
                    // listed when the screen resumes.
                    state = state.copy(recentReportsExpanded = true)
                    router.openReport(it.id,
                            revelationCoordinates = RevelationCoordinates(display.lastTouchX,
                                    display.lastTouchY,
                                    labelPosition?.first,
                                    labelPosition?.second)
                    )
                }
            }
        }
    }

    override val variables: List<CustomVariableResource>
        get() = groupings.customVariables

    override fun onLabelClick(item: LabelEntity) {
        stats.reportEvent("ua_c_reportsLabel", "sectionName" to item.config.name, "expanded" to item.expanded.toString())
        // Flips only the clicked section's flag. The event above records item.expanded, which is
        // the value before this toggle.
        state = when (item.config) {
            LabelConfig.NewReport -> state.copy(createReportExpanded = !state.createReportExpanded)
            LabelConfig.RecentReports -> state.copy(recentReportsExpanded = !state.recentReportsExpanded)
            LabelConfig.Bookmarks -> state.copy(bookmarksExpanded = !state.bookmarksExpanded)
        }
        refreshReportTabs()
    }

    override fun onRecentReportClick(item: RecentReportEntity) {
        stats.reportEvent("nav_open_recentReport",
                "groupBy" to item.criteria.groupings.joinToString(","),
                "FiltersCount" to item.criteria.filters.list.size.toString())
        // The item's id is used, so the stored entry's last opened date is refreshed.
        state = state.copy(lastReportOrigin = LabelConfig.RecentReports)
        openRecentReport(item.id)
    }

    override fun onBookmarkClick(item: BookmarkEntity) {
        stats.reportEvent("nav_open_bookmark",
                "groupBy" to item.criteria.groupings.joinToString(","),
                "filtersCount" to item.criteria.filters.list.size.toString(),
                "bookmarkUrl" to item.originalUrl)
        state = state.copy(lastReportOrigin = LabelConfig.Bookmarks)
        // Bookmarks open by name rather than by a stored criteria id, and their revelation
        // coordinates carry only the last touch point.
        router.openReport(bookmark = item.name,
                revelationCoordinates = RevelationCoordinates(display.lastTouchX, display.lastTouchY)
        )
    }

    /**
     * Stamps the entry as opened now, in local date time, before routing. Only the new report path
     * supplies unrevelation coordinates.
     */
    private fun openRecentReport(id: Long, unrevelationX: Int? = null, unrevelationY: Int? = null) {
        criteriaVault.updateCriteria(id, lastOpenedDate = ZonedDateTime.now().toLocalDateTime())
        router.openReport(id, revelationCoordinates = RevelationCoordinates(display.lastTouchX, display.lastTouchY, unrevelationX, unrevelationY))
    }

    override fun onRemove(item: RecentReportEntity) {
        stats.reportEvent("ua_delete_recentReport",
                "groupBy" to item.criteria.groupings.joinToString(","),
                "filtersCount" to item.criteria.filters.list.size.toString())
        criteriaVault.removeCriteria(item.id)
        // If the removal empties recent reports, the new report section is forced open and recent
        // reports collapses. Otherwise new report keeps its current flag.
        state = state.copy(
                createReportExpanded = state.createReportExpanded || criteriaVault.recentReports.isEmpty(),
                recentReportsExpanded = criteriaVault.recentReports.isNotEmpty()
        )
        refreshReportTabs()
        // Undo action restores the removed report
        errorDisplay.showErrorMessageWithAction(R.string.info_report_tab_removed, R.string.action_report_tab_removed, {
            // Expands recent reports so the restored entry is visible. The undo callback uses
            // item.criteria captured at removal time.
            state = state.copy(recentReportsExpanded = true)
            criteriaVault.cacheCriteria(item.criteria)
            refreshReportTabs()
        })
    }
}
