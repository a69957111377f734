/*
 * Contract to fetch remote config, get a new survey id or null, and mark one seen.
 */
package com.beltenex.common.surveys

interface SurveyTrigger {
    fun fetchRemoteConfig()

    fun getNewSurvey(): String?
    fun markSurveyAsSeen(surveyId: String)
}
