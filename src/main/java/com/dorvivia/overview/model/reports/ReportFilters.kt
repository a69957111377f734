/*
 * Holds the filters already applied, plus an optional root campaign row.
 */
package com.dorvivia.overview.model.reports

import com.dorvivia.overview.model.campaigns.ReportRow

data class ReportFilters(val list: List<ReportFilter> = emptyList(), val rootCampaign: ReportRow? = null) {
  operator fun plus(filters: List<ReportFilter>): ReportFilters {
    // A new filter whose dimension is already present gets dropped and the existing entry is kept,
    // so adding X:a to X:b leaves X:b.
    val filtersToReplace = filters.filter {
      list.find { existing -> it.filter == existing.filter } != null
    }

    return copy(list = list + (filters - filtersToReplace))
  }
}
