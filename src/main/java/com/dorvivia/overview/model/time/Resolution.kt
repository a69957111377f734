/*
 * Granularity of chart data points, each with a lowercase parameter name.
 */
package com.dorvivia.overview.model.time

enum class Resolution(val paramName: String) {
    HOUR("hour"), DAY("day"), MONTH("month");
}
