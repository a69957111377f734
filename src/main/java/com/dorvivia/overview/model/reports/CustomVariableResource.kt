/*
 * Describes one custom variable; trackedInReports is nullable, so it may be absent.
 */
package com.dorvivia.overview.model.reports

data class CustomVariableResource(
        val index: Int,
        val name: String,
        val parameter: String,
        val placeholder: String,
        val trackedInReports: Boolean?
)
