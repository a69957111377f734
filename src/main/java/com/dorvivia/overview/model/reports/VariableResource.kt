/*
 * Pairs a required parameter name with its placeholder text.
 */
package com.dorvivia.overview.model.reports

data class VariableResource (
    val parameter: String,
    val placeholder: String
)
