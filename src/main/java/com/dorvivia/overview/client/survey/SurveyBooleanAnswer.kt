/*
 * Yes-or-no answer to a thumbs question, possibly not given yet.
 */
package com.dorvivia.overview.client.survey

data class SurveyBooleanAnswer(override val id: String,
                               override val question: SurveyThumbsQuestion,
                               val answer: Boolean?
                               ) : SurveyAnswer {
    /**
     * Null counts as incomplete; true and false both complete it.
     */
    override val isCompleted: Boolean
            get() = answer != null
}
