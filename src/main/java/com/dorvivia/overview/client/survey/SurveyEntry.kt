/*
 * Keyed answers with a uuid; platform defaults to "Android".
 */
package com.dorvivia.overview.client.survey

data class SurveyEntry(val answers: Map<String, SurveyAnswer>,
                       val uuid: String,
                       val platform: String = "Android")
