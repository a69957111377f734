/*
 * Builds Android notifications from a NotificationPayload in two shapes: a group summary for a
 * category and an individual notification. Both start from baseBuilder, which sets the shared
 * icon, auto-cancel, channel and a group key equal to the category name, so individual
 * notifications of one category stack under that category's summary. Subclasses call
 * categoryBuilder or notificationBuilder to adjust a builder, or renderCategory and
 * renderNotification to get the finished Notification. Every tap intent comes from the injected
 * Navigator and gets a report event attached before it is wrapped in a PendingIntent.
 */
package com.dorvivia.overview.notifications.service.renderers

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.withReportEventProspect
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.api.categoryName
import com.dorvivia.overview.notifications.api.tag
import com.dorvivia.overview.notifications.inbox.getIntent
import com.dorvivia.overview.notifications.inbox.getPrimaryAction
import com.dorvivia.overview.notifications.model.fragmentClass
import com.dorvivia.overview.notifications.model.NotificationPayload
import com.dorvivia.overview.notifications.registry.channel
import com.dorvivia.overview.notifications.service.DismissBroadcastReceiver
import com.dorvivia.overview.notifications.service.Navigator

internal abstract class AbstractRenderer : ApplicationInjected {
    /**
     * Obtained through the locator as a delegated property; every activity intent built here comes
     * from it.
     */
    private val navigator: Navigator by NeedleLocator.LazyCachedValue(this, Navigator::class.java)

    fun renderCategory(context: Context, payload: NotificationPayload): Notification {
        return categoryBuilder(context, payload).build()
    }

    fun renderNotification(context: Context, payload: NotificationPayload): Notification {
        return notificationBuilder(context, payload).build()
    }

    /**
     * Adds a button only when the payload has a primary action; otherwise it returns the builder
     * unchanged so the call chain continues. The request code is the tag's hash, and
     * FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so rendering
     * the same notification again refreshes its action intent.
     */
    private fun NotificationCompat.Builder.addAction(
        context: Context,
        payload: NotificationPayload
    ): NotificationCompat.Builder {
        val action = payload.getPrimaryAction()
        return if (action == null) {
            this
        } else {
            val intent = action.getIntent(context, navigator)
            intent.withReportEventProspect("ua_c_notification_action", mapOf("category" to payload.categoryName))
            addAction(
                R.drawable.ic_vlm,
                context.getString(action.actionNameStringRes),
                PendingIntent.getActivity(context, payload.tag.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
            )
        }
    }

    /**
     * Settings shared by summaries and individual notifications; the group key must match the
     * summary's for the system to bundle them.
     */
    private fun baseBuilder(context: Context, payload: NotificationPayload) =
        NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_vlm)
            .setAutoCancel(true)
            .setChannelId(payload.channel.channelId)
            .setGroup(payload.categoryName)

    /**
     * Sends a broadcast carrying the category and tag to DismissBroadcastReceiver when the user
     * removes the notification. Using the tag hash as request code keeps different notifications'
     * dismiss intents apart, since intents that differ only in extras would otherwise resolve to
     * one PendingIntent.
     */
    private fun dismissIntent(context: Context, payload: NotificationPayload): PendingIntent {
        return Intent(DismissBroadcastReceiver.ACTION).apply {
            putExtra(DismissBroadcastReceiver.category, payload.categoryName)
            putExtra(DismissBroadcastReceiver.tag, payload.tag)
        }.let { PendingIntent.getBroadcast(context, payload.tag.hashCode(), it, 0) }
    }

    /**
     * Tapping the summary opens the inbox, and the summary text is the payload title. The request
     * code is the category name's hash, so each category has one summary PendingIntent, which is
     * updated in place when the summary is rendered again.
     */
    protected fun categoryBuilder(context: Context, payload: NotificationPayload): NotificationCompat.Builder {
        val intent = navigator.openInboxIntent(context).apply {
            withReportEventProspect("ua_c_notificationGroup", mapOf("category" to payload.categoryName))
        }

        return baseBuilder(context, payload).setGroupSummary(true)
            .setStyle(NotificationCompat.InboxStyle().setSummaryText(payload.title))
            .setContentIntent(
                PendingIntent.getActivity(context, payload.categoryName.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
            )
    }

    /**
     * An individual notification gets dismiss tracking, a title and body, an optional action
     * button, and a tap that opens the details screen for the fragment class of the payload's
     * category.
     */
    protected fun notificationBuilder(context: Context, payload: NotificationPayload): NotificationCompat.Builder {
        val builder = baseBuilder(context, payload)
            .setDeleteIntent(dismissIntent(context, payload))
            .setContentTitle(payload.title)
            .setContentText(payload.body)

        return builder
            .addAction(context, payload)
            .setContentIntent(
                PendingIntent.getActivity(
                    context,
                    payload.tag.hashCode(),
                    navigator.openNotificationDetailsIntent(context, payload.category.fragmentClass(), payload).apply {
                        withReportEventProspect("ua_c_notification", mapOf("category" to payload.categoryName))
                    },
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
    }
}
