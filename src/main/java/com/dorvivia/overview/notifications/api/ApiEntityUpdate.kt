/*
 * Carries only a required identifier, unlike the entity shape whose id is nullable.
 */
package com.dorvivia.overview.notifications.api

import java.util.UUID

data class ApiEntityUpdate(
    val id: UUID
)
