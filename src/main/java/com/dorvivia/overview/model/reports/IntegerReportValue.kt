/*
 * Holds a whole-number report value parsed as a Long and formats it with the big-number printer.
 */
package com.dorvivia.overview.model.reports

data class IntegerReportValue(override val rawValue: String) : ReportValue<Long> {
    override val printer: (Long) -> String = { Printers.bigNumberPrinter.invoke(it) }
    /**
     * Parsing happens at construction, so text like "1.5" throws NumberFormatException.
     */
    override val value: Long = rawValue.toLong()

    override fun prettyPrintValue(value: Float): String {
        return printer(value.toLong())
    }


    override fun toFloat(): Float {
        return value.toFloat()
    }
}
