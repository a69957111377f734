package com.dorvivia.overview.sharedUi.chart

import b.b.a.a.d.a_2 as AxisBase
import b.b.a.a.f.d_2 as IAxisValueFormatter
import org.threeten.bp.J as DateTime
import org.threeten.bp.e_2 as Duration
import org.threeten.bp.format.e_2 as DateTimeFormatter
import timber.log.Timber
import kotlin.math.roundToInt

/**
 * An empty list fails at construction because first() and last() throw.
 */
class DateValueFormatter(
    private val dates: List<DateTime>
) : IAxisValueFormatter {
    // Short ranges (up to 24 hours) show times, longer ones show dates
    private val formatter = when {
        Duration.a(dates.first(), dates.last()).g() <= 24 -> Formatters.timeFormatter
        else -> Formatters.dateFormatter
    }

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        return try {
            // Axis values are rounded to the nearest index, e.g. 2.6 reads dates[3]. Values
            // outside the list give an empty label.
            val index = value.roundToInt().takeIf { it >= 0 && it < dates.size }
            return index?.let {
                formatter.a(dates[it])
            } ?: ""
        } catch (e: Exception) {
            Timber.e(e)
            ""
        }
    }

    private object Formatters {
        val timeFormatter = DateTimeFormatter.a("H:mm")!!
        val dateFormatter = DateTimeFormatter.a("d MMM")!!
    }

}
