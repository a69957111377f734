/*
 * Immutable screen state holding the search text, loaded entities and the UUIDs of selected
 * entities, all empty by default.
 */
package com.dorvivia.overview.notifications.custom.entitiesSelector

import com.dorvivia.overview.notifications.model.Entity
import java.util.UUID

data class EntitiesSelectionActivityState(
        val searchPhrase: String = "",
        val allEntities: List<Entity> = emptyList(),
        val selected: List<UUID> = emptyList()
)
