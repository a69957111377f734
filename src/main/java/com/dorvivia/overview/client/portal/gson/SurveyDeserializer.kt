/*
 * Builds a Survey from a JSON object holding a description and any number of question objects.
 * deserialize picks the question entries by key and turns each into a question type chosen by the
 * field it carries. It reads the description last. Multiple choice questions gather their choices
 * by key pattern and fall back to default bounds.
 */
package com.dorvivia.overview.client.portal.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.dorvivia.overview.client.survey.Survey
import com.dorvivia.overview.client.survey.SurveyMultiQuestion
import com.dorvivia.overview.client.survey.SurveyOpenQuestion
import com.dorvivia.overview.client.survey.SurveyQuestion
import com.dorvivia.overview.client.survey.SurveyThumbsQuestion

import java.lang.reflect.Type

class SurveyDeserializer :  JsonDeserializer<Survey> {

    /**
     * A missing description property makes asString fail on null, so the whole survey is rejected.
     */
    private fun description(json: JsonObject): String = json["description"].asString

    // Entries of the object whose keys match the given pattern
    private fun JsonObject.elementsForPattern(pattern: Regex): List<Map.Entry<String, JsonElement>> =
            entrySet().filter { pattern.matches(it.key) }

    /**
     * The first matching field wins, so an object with both open and thumbs becomes an open
     * question.
     */
    private fun question(s: String, json: JsonObject): SurveyQuestion {
        return when {
            json.has("open") -> openQuestion(s, json)
            json.has("thumbs") -> thumbsQuestion(s, json)
            json.has("multichoice") -> multiQuestion(s, json)
            else -> throw IllegalArgumentException("Unknown question type!")
        }
    }

    private fun thumbsQuestion(s: String, json: JsonObject): SurveyThumbsQuestion {
        val question = json["thumbs"].asString
        return SurveyThumbsQuestion(s, question)
    }

    private fun openQuestion(s: String, json: JsonObject): SurveyOpenQuestion {
        val question = json["open"].asString
        return SurveyOpenQuestion(s, question)
    }

    private fun multiQuestion(s: String, json: JsonObject): SurveyMultiQuestion {
        val question = json["multichoice"].asString
        // Choices keep the object's entry order, so a key like choice_2 sits wherever it was in
        // the JSON, not where its number would place it.
        val choices = json.elementsForPattern(choicesPattern)
                .map { it.value.asString }
        // Without min or max, the bounds default to 0 and the number of choices, so three choices
        // allow picking 0 to 3.
        val min = json.getAsJsonPrimitive("min")?.asInt ?: 0
        val max = json.getAsJsonPrimitive("max")?.asInt ?: choices.size
        return SurveyMultiQuestion(s, question, choices, min, max)
    }

    override fun deserialize(rawJson: JsonElement, typeOfT: Type, context: JsonDeserializationContext) : Survey {
        val json = rawJson.asJsonObject
        // Questions keep the order Gson stores the entries in, which is their order in the JSON.
        // Keys such as q, q1 and q10 match, while question or q_1 do not.
        val questions = json
            .elementsForPattern(questionsPattern)
            .map {
                val k = it.key
                // A question key whose value is not an object throws here.
                val v = it.value.asJsonObject
                question(k, v)
            }
        val description = description(rawJson.asJsonObject)
        return Survey(description, questions)
    }

    /**
     * Because \d* also allows no digits, a bare q counts as a question and a bare choice_ as a
     * choice.
     */
    private val questionsPattern = Regex("^q\\d*$")
    private val choicesPattern = Regex("^choice_\\d*$")

}
