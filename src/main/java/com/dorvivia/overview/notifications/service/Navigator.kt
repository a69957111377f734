/*
 * The contract notification code uses to get Intents for app screens. Each method returns an
 * Intent, and the caller decides how to start it.
 */
package com.dorvivia.overview.notifications.service

import android.content.Context
import android.content.Intent
import android.support.annotation.StringRes
import android.support.v4.app.Fragment

import com.dorvivia.overview.notifications.model.Entity
import com.dorvivia.overview.notifications.model.InboxItem
import com.dorvivia.overview.notifications.model.NotificationPayload

interface Navigator {
    fun openAccountIntent(context: Context): Intent
    fun openInboxIntent(context: Context): Intent
    fun openEntityDetailIntent(context: Context, entity: Entity): Intent
    fun openSupportIntent(context: Context): Intent
    /**
     * inboxItem defaults to null, so callers that have only a push payload can omit it.
     */
    fun openNotificationDetailsIntent(context: Context, fragmentClass: Class<out Fragment>,
                                      payload: NotificationPayload, inboxItem: InboxItem? = null): Intent

    /**
     * extras and titleRes are optional and default to null.
     */
    fun openFragmentInActivityIntent(context: Context, clazz: Class<out Fragment>, extras: Intent? = null,
                                     @StringRes titleRes: Int? = null): Intent
}
