/*
 * Wraps a list of timezones, each a code and name string pair.
 */
package com.dorvivia.overview.model.profile

data class TimezoneDictionaryResponse(
        val timezones: List<TimezoneElement>
) {
    data class TimezoneElement(
            val code: String,
            val name: String
    )
}
