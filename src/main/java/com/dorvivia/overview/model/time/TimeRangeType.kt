/*
 * Preset time windows, each pairing a default resolution, a bookmark name and fixed offsets
 * relative to now. Only CustomDateRange lacks fixed offsets, so its window has to come from a
 * CustomDateRange instance.
 */
package com.dorvivia.overview.model.time

enum class TimeRangeType(
    val defaultResolution: Resolution,
    val dorviviaBookmarkName: String,
    val fixedRange: OffsetDateRange? = null
) {
    /**
     * An omitted offsetTo defaults to 0, so this spans hour offsets -5 through 0: six hours
     * including the current one.
     */
    Last6Hours(Resolution.HOUR, "?", OffsetDateRange(ShiftUnit.Hour, -5)),
    Last12Hours(Resolution.HOUR, "?", OffsetDateRange(ShiftUnit.Hour, -11)),
    Today(Resolution.HOUR, "today", OffsetDateRange(ShiftUnit.Day)),
    /**
     * Both ends are -1, giving exactly one whole previous day; LastMonth and LastYear follow the
     * same pattern.
     */
    Yesterday(Resolution.HOUR, "yesterday", OffsetDateRange(ShiftUnit.Day, -1, -1)),
    Last3Days(Resolution.HOUR, "last-3-days", OffsetDateRange(ShiftUnit.Day, -2)),
    Last7Days(Resolution.DAY, "last-7-days", OffsetDateRange(ShiftUnit.Day, -6)),
    ThisMonth(Resolution.DAY, "this-month", OffsetDateRange(ShiftUnit.Month)),
    Last30Days(Resolution.DAY, "last-30-days", OffsetDateRange(ShiftUnit.Day, -29)),
    LastMonth(Resolution.DAY, "last-month", OffsetDateRange(ShiftUnit.Month, -1, -1)),
    ThisYear(Resolution.MONTH, "this-year", OffsetDateRange(ShiftUnit.Year)),
    LastYear(Resolution.MONTH, "last-year", OffsetDateRange(ShiftUnit.Year, -1, -1)),
    CustomDateRange(Resolution.DAY, "custom-date");

    companion object {
        /**
         * Returns the first type with a matching bookmark name, or null. Last6Hours and
         * Last12Hours share the name ?, so ? always resolves to Last6Hours.
         */
        fun fromDorviviaBookmarkDefinition(str: String): TimeRangeType? = values().find { it.dorviviaBookmarkName == str }
    }
}
