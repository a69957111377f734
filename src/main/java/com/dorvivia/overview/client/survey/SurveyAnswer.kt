/*
 * Common contract for answers: id, answered question, and completion state.
 */
package com.dorvivia.overview.client.survey

interface SurveyAnswer {
    val id: String
    val question: SurveyQuestion
    val isCompleted: Boolean
}
