/*
 * Pairs an entity with whether its row is shown checked.
 */
package com.dorvivia.overview.notifications.custom.entitiesSelector

import com.dorvivia.overview.notifications.model.Entity

data class EntityListItem(val entity: Entity, val checked: Boolean)
