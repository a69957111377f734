/*
 * Implements Groupings by forwarding each query to AvailableGroupByFilter, together with the
 * session's current client and the user's stored custom variables, so callers pass only the
 * criteria. The custom variables are read and written straight through UserPresets.
 */
package com.dorvivia.overview.backend.groupings

import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.core.Groupings
import com.dorvivia.overview.core.UserPresets
import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.criteria.MenuMetaCategory
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.model.reports.ReportFilter
import timber.log.Timber

@Suppress("unused")
class GroupingsProvider(
        private val sessionManager: SessionManager,
        private val userPresets: UserPresets,
        private val groupByFilter: AvailableGroupByFilter
) : Groupings {

    override fun getAvailableGroupingMenuItems(criteria: Criteria): List<MenuMetaCategory> =
            groupByFilter.groupingsForFilters(criteria, sessionManager.currentClient, userPresets.customVariables)

    /**
     * Builds the menu for drilling into a row. The row's entity type and id become an extra
     * ReportFilter, and the row becomes the root campaign unless the criteria already has one, so
     * deeper drills keep the first row. Example: with no root set, drilling into row R stores R as
     * root and adds a filter on R's type and id.
     */
    override fun getAvailableGroupingMenuItemsForRow(criteria: Criteria, row: ReportRow): List<MenuMetaCategory> {
        val id = row.universalId
        val grouping = row.entityType
        return if (id != null && grouping != null) {
            val rootCampaign: ReportRow = criteria.filters.rootCampaign ?: row
            val newCriteria = criteria.copy(
                    filters = criteria.filters.copy(rootCampaign = rootCampaign)
                            .plus(listOf(ReportFilter(grouping, id, row.universalName))))
            groupByFilter.groupingsForFilters(newCriteria, sessionManager.currentClient, userPresets.customVariables)
        } else {
            // A row without an id or entity type cannot be filtered on, so the case is logged and
            // no menu items are offered.
            Timber.e("Unable to find grouping for id:$id and grouping:$grouping")
            emptyList()
        }
    }

    override fun getAvailableGroupings(criteria: Criteria): List<GroupBy> =
            groupByFilter.availableGroupings(criteria, sessionManager.currentClient, userPresets.customVariables)

    override var customVariables: List<CustomVariableResource>
        get() = userPresets.customVariables
        set(value) {
            userPresets.customVariables = value
        }

    override fun getDefaultCategory(criteria: Criteria): GroupBy =
            groupByFilter.defaultCategory(criteria, sessionManager.currentClient, userPresets.customVariables)

    override fun nextDefaultCategory(row: ReportRow, criteria: Criteria): GroupBy =
            groupByFilter.nextDefaultCategory(row, criteria, sessionManager.currentClient, userPresets.customVariables)
}
