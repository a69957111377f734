/*
 * Holds a percentage parsed as a Double and formats it with the shared percentage printer.
 */
package com.dorvivia.overview.model.reports

data class PercentageReportValue(override val rawValue: String) : ReportValue<Double> {
    override val printer: (Double) -> String = { Printers.percentagePrinter.invoke(it) }
    override val value: Double = rawValue.toDouble()

    /**
     * Calls the percentage printer directly; the printer property wraps the same function, so both
     * paths give identical text.
     */
    override fun prettyPrintValue(value: Float): String =
        Printers.percentagePrinter(value.toDouble())

    override fun toFloat(): Float {
        return value.toFloat()
    }
}
