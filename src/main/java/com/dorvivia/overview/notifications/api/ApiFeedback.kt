/*
 * Holds feedback with all-nullable fields and converts it to the domain model.
 */
package com.dorvivia.overview.notifications.api

import com.dorvivia.overview.notifications.model.Feedback

import org.threeten.bp.Instant

data class ApiFeedback(
    val edited: Instant?,
    val score: Int?,
    val comment: String?
) {
    /**
     * Throws if edited is null; score and comment stay nullable.
     */
    fun toModel() = Feedback(
        edited = edited!!,
        score = score,
        comment = comment
    )
}
