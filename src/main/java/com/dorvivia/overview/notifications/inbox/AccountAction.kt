/*
 * Shared single inbox action, labelled with the account-details string resource.
 */
package com.dorvivia.overview.notifications.inbox

import android.support.annotation.StringRes

import com.dorvivia.overview.notifications.R

object AccountAction: InboxItemAction() {

    @StringRes
    override val actionNameStringRes: Int = R.string.account_details

}
