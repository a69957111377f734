/*
 * Describes a time window as whole-unit offsets from the start of the current hour, day, month or
 * year, with both ends inclusive. Converting to and from LocalDateRange reads the clock on every
 * call, so the same offsets map to different dates as time passes. next and previous slide the
 * window by its own width, and toReportDescription renders each end as text such as now-6d/d.
 */
package com.dorvivia.overview.model.time

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.ChronoUnit
import kotlin.Pair

data class OffsetDateRange(val offsetUnit: ShiftUnit, val offsetFrom: Int = 0, val offsetTo: Int = 0) {

    companion object {

        /**
         * Drops minutes, seconds and nanos, so 14:37:12 becomes 14:00.
         */
        fun LocalDateTime.atStartOfHour(): LocalDateTime = this.withMinute(0).withSecond(0).withNano(0)

        fun fromLocalDateRange(ldr: LocalDateRange): OffsetDateRange =
                fromLocalDates(ldr.from, ldr.to, ldr.offsetUnit)

        /**
         * Only the start is snapped to its unit. For example, with Day, a range from two days ago
         * 09:00 to today 09:00 gives offset -2 and length 2, which yields (-2, -1).
         */
        fun fromLocalDates(from: LocalDateTime, to: LocalDateTime, unit: ShiftUnit = ShiftUnit.Day): OffsetDateRange {
            val today = LocalDate.now().atStartOfDay()
            val now = LocalDateTime.now()
            val currentUnit = when(unit) {
                ShiftUnit.Day -> today
                ShiftUnit.Month -> today.withDayOfMonth(1)
                ShiftUnit.Year -> today.withDayOfYear(1)
                ShiftUnit.Hour -> now.atStartOfHour()
            }
            val dateToUnit = when(unit) {
                ShiftUnit.Day -> from.toLocalDate().atStartOfDay()
                ShiftUnit.Month -> from.toLocalDate().withDayOfMonth(1).atStartOfDay()
                ShiftUnit.Year -> from.toLocalDate().withDayOfYear(1).atStartOfDay()
                ShiftUnit.Hour -> from.atStartOfHour()
            }

            val timeUnit = when(unit) {
                ShiftUnit.Day -> ChronoUnit.DAYS
                ShiftUnit.Month -> ChronoUnit.MONTHS
                ShiftUnit.Year -> ChronoUnit.YEARS
                ShiftUnit.Hour -> ChronoUnit.HOURS
            }

            // between counts only complete units over the untruncated ends, so 47 hours is 1 day.
            val length = timeUnit.between(from, to)
            // Offsets are counted back from the current unit, so past dates get negative values
            val offset = timeUnit.between(dateToUnit, currentUnit).toInt().times(-1)

            // to is treated as exclusive, so the end offset is offset + length - 1. If from equals
            // to, length is 0 and offsetTo falls below offsetFrom, which makes isValid false.
            return OffsetDateRange(unit, offset, (offset + length - 1).toInt())
        }
    }

    private fun descriptionAsBeginInclusive() = "${reportDescription(offsetFrom)}/${offsetUnit.symbol}"

    /**
     * Turns the inclusive end into an exclusive one by moving it one unit ahead. For example, Day
     * offsetTo -1 gives now/d and -2 gives now-1d/d, while an end already at now stays plain now.
     */
    private fun descriptionAsEndInclusive(): String {
        val beforeIncrementDescription = reportDescription(offsetTo)
        return if (beforeIncrementDescription != "now")
            "${reportDescription(offsetTo + 1)}/${offsetUnit.symbol}"
        else
            beforeIncrementDescription
    }

    /**
     * Any offset of zero or more prints as plain now; a negative one keeps its sign, so -3 with
     * Day gives now-3d.
     */
    private fun reportDescription(offset: Int) = if (offset < 0) {
        "now$offset${offsetUnit.symbol}"
    } else {
        "now"
    }

    /**
     * Span in units, e.g. (-6, 0) gives 0 - (-6) + 1 = 7.
     */
    val offsetDiff: Int
        get() = offsetTo - offsetFrom + 1

    /**
     * False whenever the start offset is past the end, for example the zero-length result of
     * fromLocalDates.
     */
    fun isValid() = offsetFrom <= offsetTo

    /**
     * Shifts both ends by the full span, so (-6, 0) becomes (1, 7), and previous turns it into
     * (-13, -7).
     */
    fun next() = copy(offsetFrom = offsetFrom + offsetDiff, offsetTo = offsetTo + offsetDiff)

    fun previous() = copy(offsetFrom = offsetFrom - offsetDiff, offsetTo = offsetTo - offsetDiff)

    /**
     * Reverses fromLocalDates by adding each offset to the start of the current unit, with
     * offsetTo + 1 as the exclusive end. For example, Day (-1, -1) gives yesterday 00:00 to today
     * 00:00.
     */
    fun toLocalDateRange(): LocalDateRange {
        val today = LocalDate.now().atStartOfDay()
        val now = LocalDateTime.now()
        val from: LocalDateTime
        val to: LocalDateTime

        when(offsetUnit) {
            ShiftUnit.Day -> {
                from = today.plusDays(offsetFrom.toLong())
                to = today.plusDays((offsetTo + 1).toLong())
            }
            ShiftUnit.Month -> {
                from = today.withDayOfMonth(1).plusMonths(offsetFrom.toLong())
                to = today.withDayOfMonth(1).plusMonths((offsetTo + 1).toLong())
            }
            ShiftUnit.Year -> {
                from = today.withDayOfYear(1).plusYears(offsetFrom.toLong())
                to = today.withDayOfYear(1).plusYears((offsetTo + 1).toLong())
            }
            ShiftUnit.Hour -> {
                from = now.atStartOfHour().plusHours(offsetFrom.toLong())
                to = now.atStartOfHour().plusHours((offsetTo + 1).toLong())
            }
        }
        // Keeps the unit; without it the default Day would be used, and a later fromLocalDateRange
        // would measure months or years in days.
        return LocalDateRange(from, to).copy(offsetUnit = offsetUnit)
    }

    fun toReportDescription(): Pair<String, String> =
            Pair(descriptionAsBeginInclusive(), descriptionAsEndInclusive())
}
