@file:JvmName("ExtensionsKt")

package com.dorvivia.overview.notifications.service

import com.google.firebase.messaging.d_2
import com.dorvivia.overview.notifications.model.Category
import com.dorvivia.overview.notifications.model.NotificationPayload

import timber.log.Timber

/**
 * Title and body must be strings; a missing or non-string value makes the cast throw, which is
 * logged and returns null. Category may be absent. Params keeps every other key.
 */
fun d_2.getPushPayload(): NotificationPayload? = try {
    val title = k()["title"] as String
    val body = k()["body"] as String
    val category = Category.fromString(k()["category"] as String?)
    val params = k()
            .minus(arrayOf("title", "body", "category"))
    NotificationPayload(title, body, category, params)
} catch (e: Exception) {
    Timber.e("Unable to parse push payload: " + k())
    null
}
