/*
 * Settings of one custom conversion: index, name, parameters, removed state, and flags for
 * conversions, revenue, cost and postbacks.
 */
package com.dorvivia.overview.model.reports

data class CustomConversionsConfig(
        val index: Int,
        val name: String,
        val parameters: List<String>,
        val removed: Boolean,
        val includeInConversions: Boolean,
        val includeInRevenue: Boolean,
        val sendPostbackToTrafficSource: Boolean,
        val includeInCost: Boolean
)
