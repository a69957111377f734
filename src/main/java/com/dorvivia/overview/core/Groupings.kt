/*
 * Declares how report groupings are offered for given criteria: all group-by options, menu
 * categories for the whole report or for one row, a default group-by, and the next default
 * group-by for a row. Callers can also read and replace the custom variables.
 */
package com.dorvivia.overview.core

import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.criteria.MenuMetaCategory
import com.dorvivia.overview.model.reports.CustomVariableResource

interface Groupings {

    fun getAvailableGroupings(criteria: Criteria): List<GroupBy>

    fun getAvailableGroupingMenuItems(criteria: Criteria): List<MenuMetaCategory>

    fun getDefaultCategory(criteria: Criteria): GroupBy

    fun getAvailableGroupingMenuItemsForRow(criteria: Criteria, row: ReportRow): List<MenuMetaCategory>

    var customVariables: List<CustomVariableResource>

    fun nextDefaultCategory(row: ReportRow, criteria: Criteria): GroupBy
}
