/*
 * Parses a report string into a boolean and encodes it as 1.0 or 0.0 for numeric use.
 */
package com.dorvivia.overview.model.reports

data class BooleanReportValue(override val rawValue: String) : ReportValue<Boolean> {

    override val value: Boolean = rawValue == "true"

    /**
     * Ignores its argument and returns the original raw string.
     */
    override val printer: (Boolean) -> String = { rawValue }

    /**
     * Only exactly 1.0 prints as true; 0.5, for example, prints false.
     */
    override fun prettyPrintValue(value: Float): String {
        return (value == 1.0f).toString()
    }

    override fun toFloat(): Float {
        return if (value) 1.0f else 0.0f
    }
}
