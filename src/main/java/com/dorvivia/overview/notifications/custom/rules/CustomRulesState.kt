/*
 * Holds the screen's custom notification limits, which default to null.
 */
package com.dorvivia.overview.notifications.custom.rules

import com.dorvivia.overview.notifications.model.CustomNotificationsLimits

data class CustomRulesState(
    val limits: CustomNotificationsLimits? = null
)
