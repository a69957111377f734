/*
 * Declares the Retrofit calls for surveys: a GET that fetches one survey by id and a POST that
 * sends an entry for an id, each returning a Deferred for callers to await.
 */
package com.dorvivia.overview.client.survey

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface SurveysEndpoint {

    @GET("/surveys/{id}.json")
    fun getSurvey(@Path("id") id: String):
            Deferred<Survey>

    @POST("/answers/{id}.json")
    fun postAnswer(@Path("id") id: String, @Body entry: SurveyEntry):
            Deferred<SurveyEntryResponse>
}
