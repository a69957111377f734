/*
 * Lists what SurveyController takes by delegation: survey backend, screen and error displays,
 * current survey id, stats reporter and session, plus job holding for launches.
 */
package com.dorvivia.overview.activities.survey

import com.beltenex.common.coroutines.JobHolder
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.client.survey.Surveys
import com.dorvivia.overview.core.StatsReporter

interface SurveyControllerContract : JobHolder {
  val surveys: Surveys

  val surveyDisplay: SurveyDisplay

  val surveyId: String

  val errorDisplay: SurveyErrorDisplay

  val reporter: StatsReporter

  val sessionManager: SessionManager
}
