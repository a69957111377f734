/*
 * Holds a notification's title, body, category and extras as nullable API fields and converts them
 * to the domain payload.
 */
package com.dorvivia.overview.notifications.api

import com.dorvivia.overview.notifications.model.Category
import com.dorvivia.overview.notifications.model.NotificationPayload

data class ApiNotificationPayload(
    val title: String?,
    val body: String?,
    val category: Category?,
    val extras: Map<String, String>?
) {
    /**
     * Throws unless title, body and extras are all non-null; category may stay null.
     */
    fun toModel() = NotificationPayload(
        title = title!!,
        body = body!!,
        category = category,
        extras = extras!!
    )
}
