package com.dorvivia.overview.notifications.api

import com.dorvivia.overview.notifications.model.Feedback

import org.threeten.bp.h

data class ApiFeedback(
    val edited: h?,
    val score: Int?,
    val comment: String?
) {
    /**
     * Throws NullPointerException when edited is null; score and comment may stay null.
     */
    fun toModel() = Feedback(
        edited = edited!!,
        score = score,
        comment = comment
    )
}
