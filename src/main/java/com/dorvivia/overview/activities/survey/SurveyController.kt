/*
 * Connects the survey screen's send, cancel and fetch callbacks to the survey backend, stats
 * events and display states, taking every dependency by delegation from the contract object passed
 * in. Send and fetch each show loading first and, on failure, restore content and offer a retry of
 * the same call.
 */
package com.dorvivia.overview.activities.survey

import com.beltenex.needle.ApplicationInjected
import com.dorvivia.overview.client.survey.SurveyAnswer
import com.dorvivia.overview.client.survey.SurveyEntry
import timber.log.Timber

class SurveyController(activity: SurveyControllerContract) :
  SurveyControllerContract by activity, ApplicationInjected {

  init {
    // Each send builds its entry with the id resolved at click time.
    surveyDisplay.onSendClick = { id: String, answers: Map<String, SurveyAnswer> ->
      send(id, SurveyEntry(answers = answers, uuid = uuid())) }

    surveyDisplay.onCancelClick = {
      reportCancelled()
      surveyDisplay.finish()
    }

    surveyDisplay.onFetchClick = { fetch(it) }
  }

  private fun reportCancelled() {
    reporter.reportEvent("ua_c_cancel", "surveyId" to surveyId)
  }

  private fun reportSubmitted() {
    reporter.reportEvent("ua_c_submit", "surveyId" to surveyId)
  }

  internal fun send(surveyId: String, response: SurveyEntry) {
    launch {
      try {
        surveyDisplay.showLoading()
        // Nothing is posted when no question was answered; the survey still counts as submitted
        if (response.answers.isNotEmpty()) {
          surveys.postAnswer(surveyId, response)
        }
        reportSubmitted()
        surveyDisplay.finish()
      } catch (e: Exception) {
        // Retry resends the same entry; content is shown again behind the error.
        errorDisplay.showSendError { send(surveyId, response) }
        surveyDisplay.showContent()
      }
    }
  }

  /**
   * Falls back to an empty id when there is no current profile or default client.
   */
  private fun uuid(): String = sessionManager.currentProfile?.defaultClient?.id ?: ""

  fun fetch(surveyId: String) {
    launch {
      try {
        surveyDisplay.showLoading()
        val survey = surveys.getSurvey(surveyId)
        surveyDisplay.showContent()
        surveyDisplay.showSurvey(survey)
      } catch (e: Exception) {
        Timber.e(e)
        errorDisplay.showFetchError { fetch(surveyId) }
        surveyDisplay.showContent()
      }
    }
  }
}
