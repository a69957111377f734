/*
 * Builds a DayOfWeekReportValue from the raw string passed to ReportValueAdapter's create hook.
 */
package com.dorvivia.overview.client.portal.gson

import com.dorvivia.overview.model.reports.DayOfWeekReportValue

class DayOfWeekReportValueAdapter : ReportValueAdapter<DayOfWeekReportValue>() {
    override fun create(raw: String) = DayOfWeekReportValue(raw)
}
