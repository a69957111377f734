// Replaces the surveys store (client/survey/SurveysEndpoint, a Firebase-style JSON store at the host root):
// GET /surveys/{id}.json answers the survey kept in StubData.surveys; POST (or PUT) /answers/{id}.json checks
// the SurveyEntry (answers to questions of that survey, uuid) and records it in StubData.surveyAnswers,
// answering {"name": <key of the new entry>} as the store does.
package com.dorvivia.overview.stubserver

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

class SurveysApi(private val data: StubData) {

    fun handle(call: HttpCall, path: List<String>): MockResponse {
        val id = path[1].removeSuffix(".json").takeIf { path[1].endsWith(".json") }
            ?: throw HttpError(404, "NOT_FOUND", "Paths end in .json")
        val survey = data.surveys[id] ?: throw HttpError(404, "NOT_FOUND", "No survey $id")
        return when {
            path[0] == "surveys" && call.method == "GET" -> ok(survey)
            path[0] == "answers" && call.method in listOf("POST", "PUT") -> {
                val entry = call.jsonBody()
                val answers = entry.get("answers")?.takeIf { it.isJsonObject }?.asJsonObject
                    ?.takeIf { it.size() > 0 } ?: throw HttpError(400, "BAD_REQUEST", "\"answers\" must hold at least one answer")
                val questions = survey.keySet().filter { QUESTION.matches(it) }
                answers.keySet().firstOrNull { it !in questions }?.let {
                    throw HttpError(400, "BAD_REQUEST", "Survey $id has no question $it")
                }
                if (entry.str("uuid").isNullOrBlank()) throw HttpError(400, "BAD_REQUEST", "\"uuid\" is required")
                val name = "-N" + java.util.UUID.randomUUID().toString().replace("-", "").take(18)
                data.surveyAnswers += SurveyAnswerRecord(id, name, entry, data.now())
                ok(JsonObject().apply { addProperty("name", name) })
            }
            else -> throw HttpError(405, "METHOD_NOT_ALLOWED", "${call.method} is not allowed here")
        }
    }

    companion object {
        private val QUESTION = Regex("^q\\d*$")
    }
}
