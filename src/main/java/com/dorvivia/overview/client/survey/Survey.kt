/*
 * Holds a survey's description and its ordered list of questions.
 */
package com.dorvivia.overview.client.survey

data class Survey(val description: String,
                  val questions: List<SurveyQuestion>)
