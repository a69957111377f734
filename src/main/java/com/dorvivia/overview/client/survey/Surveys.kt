/*
 * Exposes the endpoint calls as suspending functions that await each deferred HTTP result and
 * rethrow its failure.
 */
package com.dorvivia.overview.client.survey

class Surveys(private val endpoint: SurveysEndpoint) {

    suspend fun getSurvey(id: String): Survey = endpoint.getSurvey(id).await()

    suspend fun postAnswer(id: String, entry: SurveyEntry):
            SurveyEntryResponse = endpoint.postAnswer(id, entry).await()
}
