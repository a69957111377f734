/*
 * Turns a push's data map into a NotificationPayload. Title and body are required, and casting a
 * missing one to String throws. That exception is caught, the whole map is logged, and null is
 * returned. All other entries become params.
 */
@file:JvmName("ExtensionsKt")

package com.dorvivia.overview.notifications.service

import com.google.firebase.messaging.RemoteMessage
import com.dorvivia.overview.notifications.model.Category
import com.dorvivia.overview.notifications.model.NotificationPayload

import timber.log.Timber

fun RemoteMessage.getPushPayload(): NotificationPayload? = try {
    val title = data["title"] as String
    val body = data["body"] as String
    val category = Category.fromString(data["category"])
    val params = data
            .minus(arrayOf("title", "body", "category"))
    NotificationPayload(title, body, category, params)
} catch (e: Exception) {
    Timber.e("Unable to parse push payload: " + data)
    null
}
