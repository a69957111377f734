/*
 * Declares what the notification detail screen needs from its host: the error and detail displays,
 * the optional inbox item and its payload, and ways to open rule editing or an action's target.
 */
package com.dorvivia.overview.notifications.detail

import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.framework.ErrorDisplay
import com.beltenex.needle.ApplicationInjected
import com.dorvivia.overview.notifications.inbox.InboxItemAction
import com.dorvivia.overview.notifications.model.CustomNotification
import com.dorvivia.overview.notifications.model.InboxItem
import com.dorvivia.overview.notifications.model.NotificationPayload

interface DetailContract : JobHolder, ApplicationInjected {
    val errorDisplay: ErrorDisplay
    val detailDisplay: DetailDisplay
    val inboxItem: InboxItem?
    val inboxPayload: NotificationPayload
    /**
     * Callers may omit the rule, in which case null is passed.
     */
    fun openRuleEditActivity(customNotification: CustomNotification? = null)
    fun openActivityFromAction(action: InboxItemAction)
}
