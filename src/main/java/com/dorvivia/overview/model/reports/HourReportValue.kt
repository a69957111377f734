/*
 * Holds an hour value parsed from text as an Int and renders it through the shared hour printer.
 */
package com.dorvivia.overview.model.reports

data class HourReportValue(override val rawValue: String) : ReportValue<Int> {
    override val printer: (Int) -> String = { Printers.hourPrinter.invoke(it) }
    override val value: Int = rawValue.toInt()

    /**
     * The Float is truncated toward zero, so 13.9 prints as hour 13.
     */
    override fun prettyPrintValue(value: Float): String {
        return printer(value.toInt())
    }

    override fun toFloat(): Float {
        return value.toFloat()
    }
}
