/*
 * Handles Firebase pushes. A push is dropped when the notifications toggle is off or when its
 * payload or tag is missing. A NOTIFICATION_SEEN push records its tag in the class-wide set and,
 * on API 23 and above, cancels the matching shown notification. Any other push is shown after a
 * 5-second delay unless its tag was seen in the meantime. Every surviving push is also re-sent as
 * a local broadcast. onCreate must run before dispatch, because it sets the manager and renderer.
 */
package com.dorvivia.overview.notifications.service

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.content.LocalBroadcastManager

import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.views.Debouncer
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dorvivia.overview.core.BusinessToggles
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.core.notificationsEnabled
import com.dorvivia.overview.notifications.api.categoryId
import com.dorvivia.overview.notifications.api.categoryName
import com.dorvivia.overview.notifications.api.tag
import com.dorvivia.overview.notifications.model.Category
import com.dorvivia.overview.notifications.model.NotificationPayload
import com.dorvivia.overview.notifications.registry.NotificationsRegistry

import java.util.UUID

import kotlinx.coroutines.Job

import timber.log.Timber

class CloudMessageService : FirebaseMessagingService(), ApplicationInjected, JobHolder {
    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    override lateinit var job: Job
    private val notificationsRegistry: NotificationsRegistry by NeedleLocator.LazyCachedValue(this, NotificationsRegistry::class.java)
    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)
    private val toggles: BusinessToggles by NeedleLocator.LazyCachedValue(this, BusinessToggles::class.java)
    private val dismissReceiver = DismissBroadcastReceiver()

    private lateinit var notificationManager: NotificationManager
    private lateinit var renderer: NotificationRenderer

    /**
     * NotificationManager.getActiveNotifications exists only from API 23, so callers that read it
     * are wrapped in this.
     */
    private fun api23(block: () -> Unit) {
        if (Build.VERSION.SDK_INT >= 23) block()
    }

    @RequiresApi(23)
    private fun cancelNotification(tag: UUID) {
        notificationManager.activeNotifications.find { it.tag == tag.toString() }
                ?.let {
                    // If the id cannot be read, nothing is cancelled.
                    val id = try { it.id } catch (e: Exception) { null }
                    if (id != null) {
                        notificationManager.cancel(tag.toString(), id)
                        // When no tagged notification of this category id remains, the untagged
                        // one with the same id (the category summary) is cancelled too. For
                        // example, with two pushes of id 7 shown, the first seen push leaves a
                        // count of 1 and keeps the summary; the second leaves 0 and removes it.
                        when (renderer.countVisiblePerCategory(id)) {
                            0 -> notificationManager.cancel(id)
                        }
                    }
                }
    }

    @SuppressLint("NewApi")
    private fun dispatch(payload: NotificationPayload, tag: UUID) {
        // The return only skips display. onMessageReceived still rebroadcasts seen messages
        // locally.
        if (payload.category == Category.NOTIFICATION_SEEN) {
            seenNotifications.add(tag)
            api23 { cancelNotification(tag) }
            return
        }
        // Delayed so a NOTIFICATION_SEEN arriving shortly after can suppress the display
        Debouncer(5 * 1000L).click {
            if (!seenNotifications.contains(tag)) {
                // The summary is rendered before the new item is posted, so the count covers only
                // earlier tagged pushes. The first push of a category therefore gets no summary.
                renderer.renderCategoryNotification(this@CloudMessageService, payload)?.let {
                    notificationManager.notify(payload.categoryId, it)
                }
                val notification = renderer.renderNotification(this@CloudMessageService, payload)
                // The tag lets cancelNotification find this exact notification later. The id
                // groups it with its category summary.
                notificationManager.notify(tag.toString(), payload.categoryId, notification)
                stats.reportEvent("a_notification_displayed", "category" to payload.categoryName)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        renderer = NotificationRenderer(notificationManager)
        job = Job()
        // Registered here and unregistered in onDestroy, so the dismiss receiver lives exactly as
        // long as this service instance.
        registerReceiver(dismissReceiver, IntentFilter(DismissBroadcastReceiver.ACTION))
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(dismissReceiver)
        job.cancel()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        if (!toggles.notificationsEnabled()) {
            Timber.e("Notifications toggled off, while service received push message")
            return
        }
        val payload = remoteMessage.getPushPayload() ?: return
        // Pushes without a tag are neither shown nor rebroadcast.
        val tag = payload.tag ?: return
        dispatch(payload, tag)
        sendBroadcast(remoteMessage)
    }

    private fun sendBroadcast(remoteMessage: RemoteMessage) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(ActivityFcmBroadcastReceiver.ACTION).also {
            it.putExtra(ActivityFcmBroadcastReceiver.MESSAGE, remoteMessage)
        })
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The registry receives only the context, not the new token.
        notificationsRegistry.registerDevice(this)
    }

    companion object {
        /**
         * Tags of pushes marked NOTIFICATION_SEEN, checked when a delayed display finally fires.
         * Kept by the class: Firebase stops the service after each message, so the seen message
         * comes to another instance than the push it cancels.
         */
        private val seenNotifications = HashSet<UUID>()
    }
}
