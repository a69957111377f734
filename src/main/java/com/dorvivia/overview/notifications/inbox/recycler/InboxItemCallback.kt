/*
 * Receives inbox row events: item clicks, read state, actions, feedback, header buttons and
 * tooltip control. InboxAdapter hands one instance to each holder it binds.
 */
package com.dorvivia.overview.notifications.inbox.recycler

import android.view.View
import com.dorvivia.overview.notifications.inbox.InboxItemAction
import com.dorvivia.overview.notifications.model.InboxItem

interface InboxItemCallback {
    fun onClick(item: InboxItem)
    fun markAsRead(item: InboxItem)
    fun onActionClick(item: InboxItem, action: InboxItemAction)
    fun feedbackUsefull(item: InboxItem)
    fun feedbackNotUsefull(item: InboxItem)
    fun markAllAsRead()
    fun customRules()
    fun showCustomNotificationsTooltip(view: View)
    fun dismissTooltip()
}
