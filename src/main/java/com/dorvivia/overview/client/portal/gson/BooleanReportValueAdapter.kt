/*
 * Builds a BooleanReportValue from the raw string that ReportValueAdapter's create hook receives.
 */
package com.dorvivia.overview.client.portal.gson

import com.dorvivia.overview.model.reports.BooleanReportValue

class BooleanReportValueAdapter : ReportValueAdapter<BooleanReportValue>() {
    override fun create(raw: String) = BooleanReportValue(raw)
}
