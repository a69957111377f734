/*
 * Builds a MonetaryReportValue from the raw string given to ReportValueAdapter's create hook.
 */
package com.dorvivia.overview.client.portal.gson

import com.dorvivia.overview.model.reports.MonetaryReportValue

class MonetaryReportValueAdapter : ReportValueAdapter<MonetaryReportValue>() {
    override fun create(raw: String) = MonetaryReportValue(raw)
}
