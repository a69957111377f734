/*
 * Report value holding a day-of-week integer, printed through the shared day-of-week printer.
 */
package com.dorvivia.overview.model.reports

data class DayOfWeekReportValue(override val rawValue: String) : ReportValue<Int> {

    /**
     * Throws NumberFormatException if rawValue is not an integer.
     */
    override val value: Int = rawValue.toInt()

    override val printer: (Int) -> String = { Printers.dayOfWeekPrinter.invoke(it) }

    override fun prettyPrintValue(value: Float): String {
        // The float is truncated first, so 3.7 prints as day 3.
        return printer(value.toInt())
    }

    override fun toFloat(): Float {
        return value.toFloat()
    }
}
