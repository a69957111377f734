/*
 * Defines each notification channel with its Android channel id, an optional group and an
 * importance level.
 */
package com.dorvivia.overview.notifications.registry

import android.app.NotificationManager

enum class NotificationChannelDef constructor(
    val channelId: String,
    val group: NotificationGroupDef? = null,
    val importance: Int = NotificationManager.IMPORTANCE_HIGH
){
    CONVERSIONS("com.dorvivia.notification.conversions", NotificationGroupDef.PERFORMANCE),
    TRACKING("com.dorvivia.notification.tracking", NotificationGroupDef.PERFORMANCE),

    BILLING("com.dorvivia.notification.billing", NotificationGroupDef.ACCOUNT),
    PAYMENTS("com.dorvivia.notification.payments", NotificationGroupDef.ACCOUNT),

    /**
     * COMMON and CUSTOM_NOTIFICATIONS pass no group, so their group is null and they sit outside
     * any channel group.
     */
    COMMON("com.dorvivia.notification.common"),

    CUSTOM_NOTIFICATIONS("com.dorvivia.notification.custom_notifications"),
}
