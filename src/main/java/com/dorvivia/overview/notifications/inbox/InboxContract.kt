/*
 * States what an inbox screen must supply to its collaborators: display, view model, error and
 * tooltip handling, lifecycle owner, job holding and message display, plus opening actions, item
 * details and custom rules.
 */
package com.dorvivia.overview.notifications.inbox

import android.arch.lifecycle.LifecycleOwner

import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.framework.ErrorDisplay
import com.dorvivia.overview.notifications.model.InboxItem
import com.dorvivia.overview.sharedUi.tooltips.TooltipController

interface InboxContract : JobHolder, HasMessageDisplay {

    val inboxDisplay: InboxDisplay
    val inboxViewModel: InboxViewModel
    val errorDisplay: ErrorDisplay
    val tooltipController: TooltipController
    val lifecycleOwner: LifecycleOwner
    fun performInboxItemAction(inboxItemAction: InboxItemAction)
    fun openInboxItemDetails(inboxItem: InboxItem)
    fun openCustomRulesFragment()

}
