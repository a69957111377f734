/*
 * Represents an inbox item with every field nullable and converts it to the domain item, which
 * needs id, client, user, creation time and payload.
 */
package com.dorvivia.overview.notifications.api

import com.dorvivia.overview.notifications.model.InboxItem

import java.util.UUID

import org.threeten.bp.Instant

data class ApiInboxItem(
    val id: UUID?,
    val clientId: UUID?,
    val userId: UUID?,
    val created: Instant?,
    val seen: Instant?,
    val read: Instant?,
    val payload: ApiNotificationPayload?,
    val deleted: Instant?,
    val feedback: ApiFeedback? = null
) {
    /**
     * Each !! throws on a missing required field, and the payload call also throws if its own
     * title, body or extras are null.
     */
    fun toModel() = InboxItem(
        id = id!!,
        clientId = clientId!!,
        userId = userId!!,
        created = created!!,
        seen = seen,
        read = read,
        payload = payload?.toModel()!!,
        deleted = deleted,
        feedback = feedback?.toModel()
    )
}
