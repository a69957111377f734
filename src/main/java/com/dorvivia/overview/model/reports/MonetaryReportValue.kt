/*
 * Holds a money amount parsed as a Double; prettyPrint uses the fixed four-digit money printer for
 * 4 and otherwise builds a US currency format.
 */
package com.dorvivia.overview.model.reports

import java.text.NumberFormat
import java.util.Locale

data class MonetaryReportValue(override val rawValue: String) : ReportValue<Double> {
    override val printer: (Double) -> String = { Printers.moneyPrinter.invoke(it) }
    override val value: Double = rawValue.toDouble()

    override fun prettyPrint(minFractionDigits: Int): String {
        return when (minFractionDigits) {
            4 -> Printers.moneyPrinter4Precision.invoke(value)
            else -> NumberFormat.getCurrencyInstance(Locale.US).apply {
                // Minimum and maximum are set equal so exactly minFractionDigits decimals appear;
                // with 2, 3.456 becomes $3.46.
                this.minimumFractionDigits = minFractionDigits
                this.maximumFractionDigits = minFractionDigits
            }.format(value)
        }
    }

    override fun prettyPrintValue(value: Float): String {
        return printer(value.toDouble())
    }

    override fun toFloat(): Float {
        return value.toFloat()
    }
}
