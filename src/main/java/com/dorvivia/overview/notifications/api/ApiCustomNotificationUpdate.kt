/*
 * Builds the API body for updating a custom notification from its model, the opposite direction of
 * the toModel mappings.
 */
package com.dorvivia.overview.notifications.api

import com.dorvivia.overview.notifications.model.CustomNotificationUpdate
import com.dorvivia.overview.notifications.model.EntityType

data class ApiCustomNotificationUpdate(
        val name: String?,
        val entities: List<ApiEntityUpdate>?,
        val entityType: EntityType?,
        val timeRangeHours: Long?,
        val rules: List<ApiRule>?
) {
    companion object {
        fun fromModel(model: CustomNotificationUpdate): ApiCustomNotificationUpdate {
            return ApiCustomNotificationUpdate(
                    name = model.name,
                    entities = model.entities.map {
                        ApiEntityUpdate(
                                id = (it.id)
                        )
                    },
                    entityType = model.entityType,
                    timeRangeHours = model.timeRangeHours,
                    rules = model.rules.map {
                        // Each rule is converted with ApiRule.fromModel, keeping the list order.
                        ApiRule.fromModel(it)
                    }
            )
        }
    }
}
