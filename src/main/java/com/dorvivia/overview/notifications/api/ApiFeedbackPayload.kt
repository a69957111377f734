/*
 * Carries an optional score and comment, with no edit time or conversion.
 */
package com.dorvivia.overview.notifications.api

data class ApiFeedbackPayload(
    val score: Int?,
    val comment: String?
)
