/*
 * Describes the survey screen: switching between loading, content and error states, rendering a
 * survey, and three nullable callbacks the controller assigns to receive send, cancel and fetch
 * clicks.
 */
package com.dorvivia.overview.activities.survey

import com.dorvivia.overview.client.survey.Survey
import com.dorvivia.overview.client.survey.SurveyAnswer

interface SurveyDisplay {

  fun init()

  fun showLoading()

  fun showContent()

  fun showFetchError()

  fun showSendError(isCompleted: Boolean = true)

  fun showSurvey(survey: Survey)

  fun enableInputs(enable: Boolean)

  fun finish()

  val adapter: SurveyAdapter

  var onSendClick: ((String, Map<String, SurveyAnswer>) -> Unit)?

  var onCancelClick: (() -> Unit)?

  var onFetchClick: ((String) -> Unit)?
}
