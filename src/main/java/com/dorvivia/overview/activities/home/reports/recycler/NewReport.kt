/*
 * Holds the menu categories and custom variables that a new-report row needs; by default the row
 * is marked last in its section, not first.
 */
package com.dorvivia.overview.activities.home.reports.recycler

import com.dorvivia.overview.model.criteria.MenuMetaCategory
import com.dorvivia.overview.model.reports.CustomVariableResource

data class NewReport(val categories: List<MenuMetaCategory>,
                     val variables: List<CustomVariableResource>,
                     override val isFirstItem: Boolean = false,
                     override val isLastItem: Boolean = true) : ReportEntity()
