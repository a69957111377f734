package com.dorvivia.overview.client.portal.gson

import com.dorvivia.overview.model.reports.IntegerReportValue

/**
 * Builds an IntegerReportValue from the raw string given to ReportValueAdapter's create hook.
 */
class IntegerReportValueAdapter : ReportValueAdapter<IntegerReportValue>() {
    override fun create(raw: String) = IntegerReportValue(raw)
}
