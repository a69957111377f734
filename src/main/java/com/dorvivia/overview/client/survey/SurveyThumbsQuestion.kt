/*
 * Carries a survey question's id and text, with no other data.
 */
package com.dorvivia.overview.client.survey

data class SurveyThumbsQuestion(
    override val id: String,
    override val text: String
) : SurveyQuestion
