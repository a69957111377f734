/*
 * Inbox action carrying a label string resource and its Entity, compared by value.
 */
package com.dorvivia.overview.notifications.inbox

import android.support.annotation.StringRes

import com.dorvivia.overview.notifications.model.Entity

data class EntityAction(
        @StringRes override val actionNameStringRes: Int,
        val entity: Entity
): InboxItemAction()
