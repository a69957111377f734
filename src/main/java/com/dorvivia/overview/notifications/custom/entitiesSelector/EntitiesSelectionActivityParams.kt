/*
 * Selector input and result: entity type, chosen entities and an optional limit, defaulting to
 * campaigns, none chosen and no limit.
 */
package com.dorvivia.overview.notifications.custom.entitiesSelector

import com.dorvivia.overview.notifications.model.Entity
import com.dorvivia.overview.notifications.model.EntityType

data class EntitiesSelectionActivityParams(
        val entityType: EntityType = EntityType.CAMPAIGN,
        val entities: List<Entity> = emptyList(),
        val limit: Int? = null
)
