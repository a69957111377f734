/*
 * Carries the same fields as CustomNotification except its id and state.
 */
package com.dorvivia.overview.notifications.model

data class CustomNotificationUpdate(
    val name: String,
    val entities: List<Entity>,
    val entityType: EntityType,
    val timeRangeHours: Long,
    val rules: List<Rule>
)
