package com.dorvivia.overview.notifications.model

import org.threeten.bp.h

/**
 * Score and comment may each be null independently; edited is always set.
 */
data class Feedback(val edited: h, val score: Int?, val comment: String?)
