package com.dorvivia.overview.model.time

import org.threeten.bp.k
import org.threeten.bp.n
import org.threeten.bp.temporal.b_2
import kotlin.m
import kotlin.math.abs

/**
 * Offsets count whole units from the current one, both ends inclusive: (0, 0) is the current unit
 * alone, and negative values lie in the past.
 */
data class OffsetDateRange(val offsetUnit: ShiftUnit, val offsetFrom: Int = 0, val offsetTo: Int = 0) {

    companion object {

        fun n.atStartOfHour(): n = this.c(0).e(0).d(0)

        fun fromLocalDateRange(ldr: LocalDateRange): OffsetDateRange =
                fromLocalDates(ldr.from, ldr.to, ldr.offsetUnit)

        fun fromLocalDates(from: n, to: n, unit: ShiftUnit = ShiftUnit.Day): OffsetDateRange {
            val today = k.g().a()
            val now = n.f()
            val currentUnit = when(unit) {
                ShiftUnit.Day -> today
                ShiftUnit.Month -> today.a(1)
                ShiftUnit.Year -> today.b(1)
                ShiftUnit.Hour -> now.atStartOfHour()
            }
            // Aligned with the same calls as currentUnit, so the offset counts whole units between
            // them.
            val dateToUnit = when(unit) {
                ShiftUnit.Day -> from.toLocalDate().a()
                ShiftUnit.Month -> from.toLocalDate().a(1).a()
                ShiftUnit.Year -> from.toLocalDate().b(1).a()
                ShiftUnit.Hour -> from.atStartOfHour()
            }

            val timeUnit = when(unit) {
                ShiftUnit.Day -> b_2.DAYS
                ShiftUnit.Month -> b_2.MONTHS
                ShiftUnit.Year -> b_2.YEARS
                ShiftUnit.Hour -> b_2.HOURS
            }

            val length = timeUnit.a(from, to)
            // Offsets are counted back from the current unit, so past dates get negative values
            val offset = timeUnit.a(dateToUnit, currentUnit).toInt().times(-1)

            // offsetTo is inclusive, hence the -1; toLocalDateRange adds the 1 back for its `to`.
            return OffsetDateRange(unit, offset, (offset + length - 1).toInt())
        }
    }

    private fun descriptionAsBeginInclusive() = "${reportDescription(offsetFrom)}/${offsetUnit.symbol}"

    /**
     * The end points at the unit after offsetTo. Yesterday (-1, -1) gives "now/d", while Today (0,
     * 0) stays "now".
     */
    private fun descriptionAsEndInclusive(): String {
        val beforeIncrementDescription = reportDescription(offsetTo)
        return if (beforeIncrementDescription != "now")
            "${reportDescription(offsetTo + 1)}/${offsetUnit.symbol}"
        else
            beforeIncrementDescription
    }

    /**
     * Any offset of zero or more collapses to "now". A negative one keeps its minus sign, e.g. -5
     * hours gives "now-5h".
     */
    private fun reportDescription(offset: Int) = if (offset < 0) {
        "now$offset${offsetUnit.symbol}"
    } else {
        "now"
    }

    /**
     * Span in units, e.g. (-6, 0) gives 6 - 0 + 1 = 7.
     */
    val offsetDiff: Int
        get() = abs(offsetFrom) - abs(offsetTo) + 1

    /**
     * (0, 0) passes, since it covers one unit; a reversed pair fails.
     */
    fun isValid() = offsetFrom <= offsetTo

    /**
     * Moves by a full span: (-6, 0) becomes (1, 7).
     */
    fun next() = copy(offsetFrom = offsetFrom + offsetDiff, offsetTo = offsetTo + offsetDiff)

    /**
     * (-6, 0) becomes (-13, -7).
     */
    fun previous() = copy(offsetFrom = offsetFrom - offsetDiff, offsetTo = offsetTo - offsetDiff)

    fun toLocalDateRange(): LocalDateRange {
        val today = k.g().a()
        val now = n.f()
        val from: n
        val to: n

        when(offsetUnit) {
            ShiftUnit.Day -> {
                from = today.c(offsetFrom.toLong())
                to = today.c((offsetTo + 1).toLong())
            }
            ShiftUnit.Month -> {
                from = today.a(1).f(offsetFrom.toLong())
                to = today.a(1).f((offsetTo + 1).toLong())
            }
            ShiftUnit.Year -> {
                from = today.b(1).j(offsetFrom.toLong())
                to = today.b(1).j((offsetTo + 1).toLong())
            }
            ShiftUnit.Hour -> {
                from = now.atStartOfHour().d(offsetFrom.toLong())
                to = now.atStartOfHour().d((offsetTo + 1).toLong())
            }
        }
        // copy keeps this offsetUnit rather than the Day default.
        return LocalDateRange(from, to).copy(offsetUnit = offsetUnit)
    }

    fun toReportDescription(): m<String, String> =
            m(descriptionAsBeginInclusive(), descriptionAsEndInclusive())
}
