/*
 * Receives the entity whose row was tapped in the picker.
 */
package com.dorvivia.overview.notifications.custom.entitiesSelector

import com.dorvivia.overview.notifications.model.Entity

interface EntitySelectorCallback {
    fun onClick(item: Entity)
}
