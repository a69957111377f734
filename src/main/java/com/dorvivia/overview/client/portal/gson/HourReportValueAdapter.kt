/*
 * Builds an HourReportValue from the raw string given to the create hook.
 */
package com.dorvivia.overview.client.portal.gson

import com.dorvivia.overview.model.reports.HourReportValue

class HourReportValueAdapter : ReportValueAdapter<HourReportValue>() {
    override fun create(raw: String) = HourReportValue(raw)
}
