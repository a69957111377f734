/*
 * Describes a saved custom notification: its id, name, entities of one type, rules, a time range
 * in hours, and a paused-or-active state.
 */
package com.dorvivia.overview.notifications.model

import java.util.UUID

data class CustomNotification(
    val id: UUID,
    val name: String,
    val entities: List<Entity>,
    val entityType: EntityType,
    val timeRangeHours: Long,
    val rules: List<Rule>,
    val state: State
) {
    enum class State {
        PAUSED, ACTIVE
    }
}
