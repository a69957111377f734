/*
 * Builds the Intents that the notifications code uses to open screens: entity detail, account
 * settings, the inbox page of the home screen, support, and fragments hosted in a wrapper
 * activity. The detail and wrapper screens get their parameter objects as JSON strings made with
 * the injected Gson, stored under "activityParams", so the receiving activities must parse that
 * JSON back. Stored global criteria are read only when an entity detail Intent is built.
 */
package com.dorvivia.overview.notifications

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.google.gson.Gson
import com.dorvivia.overview.activities.detail.DetailActivity
import com.dorvivia.overview.activities.detail.DetailActivityParams
import com.dorvivia.overview.activities.freshdesk.SupportActivity
import com.dorvivia.overview.activities.generic.FragmentWrapperActivity
import com.dorvivia.overview.activities.generic.FragmentWrapperActivityParams
import com.dorvivia.overview.activities.home.HomeActivity
import com.dorvivia.overview.activities.home.PageDefinition
import com.dorvivia.overview.activities.settings.SettingsActivity
import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.notifications.custom.appGrouping
import com.dorvivia.overview.notifications.model.Entity
import com.dorvivia.overview.notifications.model.EntityType
import com.dorvivia.overview.notifications.model.InboxItem
import com.dorvivia.overview.notifications.model.NotificationPayload
import com.dorvivia.overview.notifications.service.Navigator
import com.dorvivia.overview.storage.AppStorage

class NotificationsNavigator : Navigator, ApplicationInjected {

    /**
     * Read only by prepareDetailParams, for the global criteria merged into the detail screen's
     * criteria.
     */
    val storage: AppStorage by NeedleLocator.LazyCachedValue(this, AppStorage::class.java)
    /**
     * Turns the parameter objects, payloads and inbox items into the JSON strings these Intents
     * carry.
     */
    val gson: Gson by NeedleLocator.LazyCachedValue(this, Gson::class.java)

    private fun prepareDetailParams(entity: Entity): DetailActivityParams {
        // Starts from the default criteria plus the stored global criteria, grouped by the
        // entity's app grouping.
        val criteria = AppStorage.Defaults.INITIAL_CRITERIA
                .withGlobalCriteria(storage.globalCriteria)
                .copy(groupings = listOf(entity.entityType.appGrouping))

        // Only offers and campaigns get a report row. For example, an OFFER with id 42 gives
        // offerId "42" and offerName set to the entity name. Every other entity type yields null.
        val reportRequest: ReportRow? = when (entity.entityType) {
            EntityType.OFFER -> ReportRow(
                    offerId = entity.id.toString(),
                    offerName = entity.name
            )
            EntityType.CAMPAIGN -> ReportRow(
                    campaignId = entity.id.toString(),
                    campaignName = entity.name
            )
            else -> null
        }

        return DetailActivityParams(criteria, reportRequest)
    }

    /**
     * Inbox page with the notification-details title, used only by openNotificationDetailsIntent.
     */
    private fun prepareInboxDetailParams(): FragmentWrapperActivityParams {
        return FragmentWrapperActivityParams(PageDefinition.INBOX, R.string.notifications_details)
    }

    override fun openEntityDetailIntent(context: Context, entity: Entity): Intent {
        return Intent(context, DetailActivity::class.java).apply {
            putExtra("activityParams", gson.toJson(prepareDetailParams(entity)))
        }
    }

    /**
     * Sends settings straight to the account section and passes the inbox page as the screen it
     * was opened from.
     */
    override fun openAccountIntent(context: Context): Intent {
        return Intent(context, SettingsActivity::class.java).apply {
            putExtra(SettingsActivity.ROUTING, SettingsActivity.Routing.ACCOUNT)
            putExtra(SettingsActivity.ORIGIN, PageDefinition.INBOX)
        }
    }

    override fun openInboxIntent(context: Context): Intent {
        return Intent(context, HomeActivity::class.java).apply {
            // The page is sent as its ordinal, so the value depends on where INBOX sits in
            // PageDefinition's declaration order.
            putExtra("HOME_PAGE_ORDINAL", PageDefinition.INBOX.ordinal)
        }
    }

    override fun openSupportIntent(context: Context): Intent {
        return Intent(context, SupportActivity::class.java)
    }

    /**
     * The page is always INBOX, and a null titleRes falls back to R.string.empty_text. Caller
     * extras are copied in last, so any of their keys that match the ones set above replace those
     * values.
     */
    override fun openFragmentInActivityIntent(context: Context, clazz: Class<out Fragment>, extras: Intent?, titleRes: Int?): Intent {
        return Intent(context, FragmentWrapperActivity::class.java).apply {
            putExtra(
                    "activityParams",
                    gson.toJson(FragmentWrapperActivityParams(PageDefinition.INBOX, titleRes ?: R.string.empty_text))
            )
            putExtra(FragmentWrapperActivity.FRAGMENT_CLASS_EXTRA, clazz)
            extras?.let { putExtras(it) }
        }
    }

    override fun openNotificationDetailsIntent(context: Context, fragmentClass: Class<out Fragment>, payload: NotificationPayload, inboxItem: InboxItem?): Intent {
        return Intent(context, FragmentWrapperActivity::class.java).apply {
            putExtra(
                    "activityParams",
                    gson.toJson(prepareInboxDetailParams())
            )
            putExtra(FragmentWrapperActivity.FRAGMENT_CLASS_EXTRA, fragmentClass)
            putExtra("payload", gson.toJson(payload))
            // A null inboxItem is still written: Gson turns it into the JSON text null, so the
            // extra is always present.
            putExtra("inboxItem", gson.toJson(inboxItem))
        }
    }
}
