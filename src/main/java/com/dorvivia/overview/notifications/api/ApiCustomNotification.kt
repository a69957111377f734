/*
 * Converts a custom notification received from the API into the model, throwing
 * NullPointerException for any missing required field.
 */
package com.dorvivia.overview.notifications.api

import com.dorvivia.overview.notifications.model.CustomNotification
import com.dorvivia.overview.notifications.model.Entity
import com.dorvivia.overview.notifications.model.EntityType
import java.util.UUID

data class ApiCustomNotification(
        val id: UUID?,
        val name: String?,
        val entities: List<ApiEntity>?,
        val entityType: EntityType?,
        val timeRangeHours: Long?,
        val rules: List<ApiRule>?,
        val state: CustomNotification.State?
) {
    fun toModel(): CustomNotification {
        return CustomNotification(
                id = id ?: throw NullPointerException(),
                name = name ?: throw NullPointerException(),
                entities = entities?.map {
                    Entity(
                            id = it.id ?: throw NullPointerException(),
                            name = it.name ?: throw NullPointerException(),
                            entityType = entityType ?: throw NullPointerException()
                    )
                } ?: emptyList(),
                entityType = entityType ?: throw NullPointerException(),
                timeRangeHours = timeRangeHours ?: throw NullPointerException(),
                rules = rules?.map { it.toModel() } ?: throw NullPointerException(),
                state = state ?: throw NullPointerException()
        )
    }
}
