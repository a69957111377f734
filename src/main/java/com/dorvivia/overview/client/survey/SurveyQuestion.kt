/*
 * Common contract every question type implements: an id and text.
 */
package com.dorvivia.overview.client.survey

interface SurveyQuestion {
    val id: String
    val text: String
}
