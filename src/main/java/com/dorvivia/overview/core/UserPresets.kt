/*
 * Declares the stored per-user presets as read-write properties: recent reports, tags, bookmarks,
 * conversion and variable settings, and several column lists.
 */
package com.dorvivia.overview.core

import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.profile.Bookmark
import com.dorvivia.overview.model.profile.RecentReport
import com.dorvivia.overview.model.reports.CustomConversionsConfig
import com.dorvivia.overview.model.reports.CustomVariableResource

interface UserPresets {
    var recentReports: List<RecentReport>
    var tags: List<String>
    var bookmarks: List<Bookmark>
    var customConversionsConfig: List<CustomConversionsConfig>
    var dashboardColumns: List<Column>
    var dashboardChartColumns: List<Column>
    var visibleColumns: List<Column>
    /**
     * Typed as ArrayList rather than List, so holders can reorder it in place as well as reassign
     * it.
     */
    var allColumnsByUserOrder: ArrayList<Column>
    var customVariables: List<CustomVariableResource>
}
