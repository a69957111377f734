/*
 * Builds a PercentageReportValue from the raw string given to ReportValueAdapter's create hook.
 */
package com.dorvivia.overview.client.portal.gson

import com.dorvivia.overview.model.reports.PercentageReportValue

class PercentageReportValueAdapter : ReportValueAdapter<PercentageReportValue>() {
    override fun create(raw: String) = PercentageReportValue(raw)
}
