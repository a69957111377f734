/*
 * Multiple-choice question; min and max bound how many choices a completed answer selects.
 */
package com.dorvivia.overview.client.survey

data class SurveyMultiQuestion(override val id: String,
                               override val text: String,
                               val choices: List<String>,
                               val min: Int,
                               val max: Int,
                               val other: String? = null) : SurveyQuestion
