/*
 * Inputs for the rule edit screen; both are optional and default to null.
 */
package com.dorvivia.overview.notifications.custom.form

import com.dorvivia.overview.notifications.model.CustomNotification
import com.dorvivia.overview.notifications.model.Entity

data class RuleEditActivityParams(
        val customRule: CustomNotification? = null,
        val entity: Entity? = null)
