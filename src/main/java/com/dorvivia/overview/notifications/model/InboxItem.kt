/*
 * Holds one user's notification with its owning client, creation time and payload, where unset
 * seen, read or deleted instants leave those states unrecorded.
 */
package com.dorvivia.overview.notifications.model

import java.util.UUID

import org.threeten.bp.Instant

data class InboxItem(
        val id: UUID,
        val clientId: UUID,
        val userId: UUID,
        val created: Instant,
        val seen: Instant?,
        val read: Instant?,
        val payload: NotificationPayload,
        val deleted: Instant?,
        val feedback: Feedback? = null)
