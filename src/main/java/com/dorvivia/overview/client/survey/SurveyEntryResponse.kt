/*
 * Single-field result that holds only a name string.
 */
package com.dorvivia.overview.client.survey

data class SurveyEntryResponse(val name: String)
