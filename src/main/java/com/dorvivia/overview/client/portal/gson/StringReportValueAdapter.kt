/*
 * Reads and writes string report values, wrapping the JSON text as is.
 */
package com.dorvivia.overview.client.portal.gson

import com.dorvivia.overview.model.reports.StringReportValue

class StringReportValueAdapter : ReportValueAdapter<StringReportValue>() {

    override fun create(raw: String) = StringReportValue(raw)
}
