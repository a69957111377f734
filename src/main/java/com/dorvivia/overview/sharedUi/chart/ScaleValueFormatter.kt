/*
 * Shortens axis numbers by dividing them by the largest power of a thousand not above them and
 * appending k, M, b or t. Numbers whose size is below one keep up to three decimals.
 */
package com.dorvivia.overview.sharedUi.chart

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.pow

/**
 * Translates double values into more readable strings using symbols for
 * thousands, millions, etc.
 */
open class ScaleValueFormatter(prefix: String = "", suffix: String = "") : IAxisValueFormatter {
    private val suffixes = arrayOf("", "k", "M", "b", "t")
    /**
     * Locale.US makes the decimal separator a dot whatever the device locale.
     */
    private val format = DecimalFormat(prefix+"#.##"+suffix, DecimalFormatSymbols.getInstance(Locale.US))
    private val smallNumbersFormat = DecimalFormat(prefix+"0.###"+suffix, DecimalFormatSymbols.getInstance(Locale.US))

    private fun makePretty(number: Double): String {
        if(Math.abs(number) < 1) {
            val str = smallNumbersFormat.format(abs(number))
            // The minus sign is added back only from -0.001 down, so -0.0004 prints "0" and not
            // "-0".
            return if (number <= -0.001) "-$str" else str
        }

        // For 2500000, log10 gives 6.39, which truncates to 6 and divides by 3 to 2, picking "M".
        // Then 2500000 / 10^6 prints "2.5M".
        val valueOfThree = (log10(abs(number)).toInt()) / 3

        val suffix = suffixes[valueOfThree]

        val normalized = number / 10.0.pow(valueOfThree.toDouble() * 3)
        return format.format(normalized) + suffix
    }

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        return makePretty(value.toDouble())
    }
}
