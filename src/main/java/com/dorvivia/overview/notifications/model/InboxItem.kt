package com.dorvivia.overview.notifications.model

import java.util.UUID

import org.threeten.bp.h

/**
 * Seen, read and deleted are nullable; feedback is null when not passed.
 */
data class InboxItem(
        val id: UUID,
        val clientId: UUID,
        val userId: UUID,
        val created: h,
        val seen: h?,
        val read: h?,
        val payload: NotificationPayload,
        val deleted: h?,
        val feedback: Feedback? = null)
