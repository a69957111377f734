/*
 * Wraps plain text as a report value that prints unchanged.
 */
package com.dorvivia.overview.model.reports

data class StringReportValue(override val rawValue: String) : ReportValue<String>{
    override val value: String
        get() = rawValue

    /**
     * The float argument is ignored; the stored text is returned.
     */
    override fun prettyPrintValue(value: Float): String {
        return rawValue
    }

    override fun toFloat(): Float {
        // Text has no numeric form, so it reads as zero.
        return 0f
    }

    override val printer:(String) -> String
        get() = {
            it
        }
}
