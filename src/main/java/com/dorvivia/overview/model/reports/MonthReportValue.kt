/*
 * Holds a month number parsed as an Int and renders it as a name through the shared month-name
 * printer.
 */
package com.dorvivia.overview.model.reports

data class MonthReportValue(override val rawValue: String) : ReportValue<Int> {
    override val printer: (Int) -> String = { Printers.monthNamePrinter.invoke(it) }
    override val value: Int = rawValue.toInt()

    /**
     * The Float is truncated first, so 4.7 maps to month 4.
     */
    override fun prettyPrintValue(value: Float): String {
        return printer(value.toInt())
    }

    override fun toFloat(): Float {
        return value.toFloat()
    }
}
