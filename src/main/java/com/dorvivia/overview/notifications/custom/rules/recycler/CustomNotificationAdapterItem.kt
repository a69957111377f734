/*
 * Pairs a rule with a flag that disables its toggle while a state change is pending.
 */
package com.dorvivia.overview.notifications.custom.rules.recycler

import com.dorvivia.overview.notifications.model.CustomNotification

data class CustomNotificationAdapterItem(val notification: CustomNotification, val pendingToggleRequest: Boolean = false)
