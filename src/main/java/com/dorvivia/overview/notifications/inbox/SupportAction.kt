/*
 * Action that offers to contact support, chosen for failed payments.
 */
package com.dorvivia.overview.notifications.inbox

import android.support.annotation.StringRes
import com.dorvivia.overview.notifications.R

object SupportAction : InboxItemAction() {
    @StringRes
    override val actionNameStringRes = R.string.contact_support
}
