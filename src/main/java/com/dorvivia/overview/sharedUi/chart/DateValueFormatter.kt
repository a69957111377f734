/*
 * Turns an x-axis position into a label by treating it as an index into the supplied dates. Each
 * date is shown as a time or as a date, depending on the span of the whole list.
 */
package com.dorvivia.overview.sharedUi.chart

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.Duration
import org.threeten.bp.format.DateTimeFormatter
import timber.log.Timber
import kotlin.math.roundToInt

/**
 * dates must not be empty, because first() runs while the formatter is being built.
 */
class DateValueFormatter(
    private val dates: List<ZonedDateTime>
) : IAxisValueFormatter {
    // Short ranges (up to 24 hours) show times, longer ones show dates
    private val formatter = when {
        Duration.between(dates.first(), dates.last()).toHours() <= 24 -> Formatters.timeFormatter
        else -> Formatters.dateFormatter
    }

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        return try {
            // Positions round to the nearest index, so 2.6 shows dates[3]. Any position outside
            // the list gives an empty label.
            val index = value.roundToInt().takeIf { it >= 0 && it < dates.size }
            return index?.let {
                formatter.format(dates[it])
            } ?: ""
        } catch (e: Exception) {
            Timber.e(e)
            ""
        }
    }

    private object Formatters {
        val timeFormatter = DateTimeFormatter.ofPattern("H:mm")!!
        val dateFormatter = DateTimeFormatter.ofPattern("d MMM")!!
    }

}
