/*
 * Turns numeric strings into display labels for weekdays and hour ranges, using US-locale weekday
 * names. Each public wrapper parses the string and formats numbers that are in range. Otherwise it
 * falls back to the raw input or "?", logging parse and range failures.
 */
package com.dorvivia.overview.model.criteria

import java.text.DateFormatSymbols
import java.util.Locale

import timber.log.Timber

object DateTimePropertiesWrapper {
    private val dateFormatSymbols: DateFormatSymbols = DateFormatSymbols.getInstance(Locale.US)

    // Maps 1 (Monday) .. 7 (Sunday) onto the Calendar-based weekdays array
    private fun printDayOfWeek(number: Int): String {
        if (1 > number || 7 < number) {
            Timber.e("Day of week value $number out of range 0..7")
            return "?"
        }
        // For example, 3 gives 3 % 7 + 1 = 4, which is Wednesday in the Calendar-indexed weekdays
        // array.
        return dateFormatSymbols.getWeekdays()[number % 7 + 1]
    }

    private fun printHourOfDayToRange(number: Int): String {
        if (number < 0 || 23 < number) {
            Timber.e("Hour value $number out of range 0..23")
            return "?"
        }
        // For example, 14 gives "14:00 - 14:59".
        return "$number:00 - $number:59"
    }

    private fun toIntOrNull(value: String): Int? {
        try {
            return Integer.parseInt(value)
        } catch (e: NumberFormatException) {
            Timber.e("Unable to extract number from value: $value")
        }
        return null
    }

    fun wrapDayOfWeek(name: String?): String {
        // The inner return leaves wrapDayOfWeek directly because run is inline. Non-numeric names
        // fall through and are returned unchanged, and null becomes "?".
        name?.run { toIntOrNull(name)?.run { return printDayOfWeek(this) } }
        return name ?: "?"
    }

    fun wrapHourOfDayToRange(name: String?): String {
        name?.run { toIntOrNull(name)?.run { return printHourOfDayToRange(this) } }
        return name ?: "?"
    }
}
