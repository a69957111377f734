/*
 * Contract for opening a survey screen from a survey id.
 */
package com.beltenex.common.surveys

interface SurveyRouter {
    fun openSurvey(surveyId: String)
}
