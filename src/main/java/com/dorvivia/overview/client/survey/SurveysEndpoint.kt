package com.dorvivia.overview.client.survey

import kotlinx.coroutines.P

import retrofit2.b.a_2
import retrofit2.b.e_2
import retrofit2.b.l
import retrofit2.b.p

/**
 * Each id argument fills the {id} placeholder in its path.
 */
interface SurveysEndpoint {

    @e_2("/surveys/{id}.json")
    fun getSurvey(@p("id") id: String):
            P<Survey>

    @l("/answers/{id}.json")
    fun postAnswer(@p("id") id: String, @a_2 entry: SurveyEntry):
            P<SurveyEntryResponse>
}
