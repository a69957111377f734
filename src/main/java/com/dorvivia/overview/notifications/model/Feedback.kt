/*
 * Holds a user's edited time plus an optional score and comment.
 */
package com.dorvivia.overview.notifications.model

import org.threeten.bp.Instant

data class Feedback(val edited: Instant, val score: Int?, val comment: String?)
