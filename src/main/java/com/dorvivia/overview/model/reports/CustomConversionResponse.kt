/*
 * Wraps the list of custom conversion settings as one response object.
 */
package com.dorvivia.overview.model.reports

data class CustomConversionResponse(
        val customConversions: List<CustomConversionsConfig>
)
