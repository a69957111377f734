/*
 * Holds three integer limits: notification count, rules per notification, and entities per
 * notification.
 */
package com.dorvivia.overview.notifications.model

data class CustomNotificationsLimits(
    val customNotificationsLimit: Int,
    val rulesInNotificationLimit: Int,
    val entitiesInNotificationLimit: Int
)
