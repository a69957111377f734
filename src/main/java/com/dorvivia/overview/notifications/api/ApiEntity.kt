/*
 * Pairs an optional identifier with an optional name; either may be null.
 */
package com.dorvivia.overview.notifications.api

import java.util.UUID

data class ApiEntity(
    val id: UUID?,
    val name: String?
)
