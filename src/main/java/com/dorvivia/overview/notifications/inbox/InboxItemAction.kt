/*
 * Base type for actions that can be run on inbox items.
 */
package com.dorvivia.overview.notifications.inbox

sealed class InboxItemAction {
    abstract val actionNameStringRes: Int
}
