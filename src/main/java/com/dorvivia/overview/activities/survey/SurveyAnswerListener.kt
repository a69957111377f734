/*
 * Receives each new or changed answer, and SurveyAdapter collects them by id.
 */
package com.dorvivia.overview.activities.survey

import com.dorvivia.overview.client.survey.SurveyAnswer

interface SurveyAnswerListener {
    fun onSurveyAnswerChanged(answer: SurveyAnswer)
}
