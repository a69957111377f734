/*
 * Holds a free-text survey answer, which counts as completed only when the text is neither null
 * nor empty.
 */
package com.dorvivia.overview.client.survey

data class SurveyStringAnswer(
    override val id: String,
    override val question: SurveyOpenQuestion,
    val answer: String?
) : SurveyAnswer {
    override val isCompleted: Boolean
        get() = !answer.isNullOrEmpty()
}
