/*
 * Multiple-choice answer: selected strings and an optional free-text other answer.
 */
package com.dorvivia.overview.client.survey

data class SurveyMultiAnswer(override val id: String,
                             override val question: SurveyMultiQuestion,
                             val answer: List<String>,
                             val otherAnswer: String?) : SurveyAnswer {

    /**
     * Count must lie in min..max inclusive, so min 1, max 2 rejects three picks.
     */
    override val isCompleted: Boolean
            get() = question.min <= answer.size && question.max >= answer.size
}
