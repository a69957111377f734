/*
 * Builds a MonthReportValue from the raw string given to the create hook.
 */
package com.dorvivia.overview.client.portal.gson

import com.dorvivia.overview.model.reports.MonthReportValue

class NumericMonthReportValueAdapter : ReportValueAdapter<MonthReportValue>() {
    override fun create(raw: String) = MonthReportValue(raw)
}
