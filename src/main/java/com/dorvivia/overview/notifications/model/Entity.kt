/*
 * Identifies an entity by UUID and gives its name and entity type.
 */
package com.dorvivia.overview.notifications.model

import java.util.UUID

data class Entity(
    val id: UUID,
    val name: String,
    val entityType: EntityType
)
