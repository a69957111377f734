/*
 * Pairs a report filter with whether its row offers removal.
 */
package com.dorvivia.overview.customizable.customization

import com.dorvivia.overview.model.reports.ReportFilter

data class FilterItem(val filter: ReportFilter, val deletable: Boolean = true)
