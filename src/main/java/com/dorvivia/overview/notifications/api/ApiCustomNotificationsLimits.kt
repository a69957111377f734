/*
 * Holds three per-client limits on custom notifications, each falling back to a companion default
 * when not supplied, and copies them into the domain limits model.
 */
package com.dorvivia.overview.notifications.api

import com.dorvivia.overview.notifications.model.CustomNotificationsLimits

data class ApiCustomNotificationsLimits(
    val customNotificationsLimit: Int = DEFAULT_CUSTOM_NOTIFICATIONS_LIMIT,
    val rulesInNotificationLimit: Int = DEFAULT_RULES_IN_NOTIFICATION_LIMIT,
    val entitiesInNotificationLimit: Int = DEFAULT_ENTITIES_IN_NOTIFICATION_LIMIT
) {
    /**
     * Values are passed by position, so reordering fields here or in the model's constructor would
     * silently swap limits.
     */
    fun toModel() = CustomNotificationsLimits(
        customNotificationsLimit,
        rulesInNotificationLimit,
        entitiesInNotificationLimit
    )

    companion object {
        const val DEFAULT_CUSTOM_NOTIFICATIONS_LIMIT = 10
        const val DEFAULT_RULES_IN_NOTIFICATION_LIMIT = 10
        const val DEFAULT_ENTITIES_IN_NOTIFICATION_LIMIT = 20
    }
}
