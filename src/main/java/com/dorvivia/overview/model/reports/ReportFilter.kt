/*
 * Pairs a grouping dimension with a selected id and an optional row name.
 */
package com.dorvivia.overview.model.reports

import com.dorvivia.overview.model.criteria.GroupBy

data class ReportFilter(val filter: GroupBy, val id: String,
    val rowName: String? = null)
