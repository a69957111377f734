/*
 * Names the two kinds of entity a notification can refer to.
 */
package com.dorvivia.overview.notifications.model

enum class EntityType {
    CAMPAIGN,
    OFFER
}
