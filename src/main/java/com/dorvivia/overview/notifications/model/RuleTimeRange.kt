/*
 * Fixed time windows, each carrying its length in hours.
 */
package com.dorvivia.overview.notifications.model

enum class RuleTimeRange(val hours: Long) {
    HOUR(1),
    THREE_HOURS(3),
    HALF_DAY(12),
    DAY(24),
    TWO_DAYS(48);

    companion object {
        /**
         * Exact match only: 6 or 0 hours gives null, not the nearest window.
         */
        fun forHours(h: Long) =
            values().firstOrNull { it.hours == h }
    }
}
