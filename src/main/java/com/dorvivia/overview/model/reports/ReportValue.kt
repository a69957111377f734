/*
 * Contract for report cells whose value is formatted by printer.
 */
package com.dorvivia.overview.model.reports

interface ReportValue<T : Any> {
    val value: T

    val printer: (T) -> String

    val rawValue: String

    fun prettyPrint(): String = printer(value)

    /**
     * Default ignores minFractionDigits and reuses prettyPrint.
     */
    fun prettyPrint(minFractionDigits: Int): String = prettyPrint()

    fun prettyPrintValue(value: Float): String

    fun toFloat(): Float
}
