/*
 * Question with only the shared id and text, no choices.
 */
package com.dorvivia.overview.client.survey

data class SurveyOpenQuestion(override val id: String,
                              override val text: String) : SurveyQuestion
