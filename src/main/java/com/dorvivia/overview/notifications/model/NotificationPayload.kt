/*
 * Holds a notification's title, body, optional category and free-form string extras.
 */
package com.dorvivia.overview.notifications.model

data class NotificationPayload(val title: String, val body: String, val category: Category?, val extras: Map<String, String>)
