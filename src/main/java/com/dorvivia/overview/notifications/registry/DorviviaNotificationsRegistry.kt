/*
 * Keeps the device's Android notification channels and groups in step with the
 * NotificationChannelDef and NotificationGroupDef enums, reports the current importance of each
 * known channel, and registers or unregisters this device's Firebase messaging token with
 * NotificationsApi. Channel work only runs on API 26 or later; below that the channel state is an
 * empty map and setup returns at once. Registration and unregistration both fetch the instance id
 * asynchronously, then launch the backend call in the caller's JobHolder. Unregistration also
 * deletes the Firebase instance id after that call. The toggles, api and context dependencies come
 * from NeedleLocator property delegates.
 */
package com.dorvivia.overview.notifications.registry

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import com.beltenex.common.coroutines.JobHolder
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.dorvivia.overview.core.BusinessToggles
import com.dorvivia.overview.core.notificationsEnabled
import com.dorvivia.overview.notifications.api.NotificationsApi
import com.dorvivia.overview.notifications.model.DeviceInfo
import com.dorvivia.overview.notifications.model.DevicePayload
import com.dorvivia.overview.notifications.model.DeviceType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class DorviviaNotificationsRegistry : NotificationsRegistry, ApplicationInjected {
    private val toggles by NeedleLocator.LazyCachedValue(this, BusinessToggles::class.java)
    internal val api by NeedleLocator.LazyCachedValue(this, NotificationsApi::class.java)
    private val context by NeedleLocator.LazyCachedValue(this, Context::class.java)

    /**
     * The manager is looked up from the context on every read, not stored.
     */
    private val notificationManager: NotificationManager
        get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    override val notificationChannelState: Map<NotificationChannelDef, Int>
        get() = if (Build.VERSION.SDK_INT >= 26) {
            mapNotificationChannels()
        } else emptyMap()

    @RequiresApi(26)
    private fun mapNotificationChannels(): Map<NotificationChannelDef, Int> {
        // A device channel whose id matches no NotificationChannelDef is skipped, so the map only
        // covers known channels; if two defs share an id, the first one in enum order wins.
        return notificationManager.notificationChannels
            .mapNotNull { channel ->
                NotificationChannelDef.values()
                    .firstOrNull { it.channelId == channel.id }
                    ?.let { it to channel.importance }
            }
            .toMap()
    }

    @RequiresApi(26)
    private fun prepareChannelGroups(): List<NotificationChannelGroup> =
        NotificationGroupDef.values()
            .map { def ->
                val groupName = context.getString(def.nameResId)
                NotificationChannelGroup(def.groupId, groupName)
            }

    @RequiresApi(26)
    private fun prepareChannels() = NotificationChannelDef.values().map { def ->
        val channelName = context.getString(def.nameResId)
        val channel = NotificationChannel(def.channelId, channelName, def.importance).apply {
            // A def with a null group leaves its channel outside any group.
            group = def.group?.groupId
            description = context.getString(def.descriptionResId)
        }
        channel
    }

    internal fun prepareDevicePayload(token: String): DevicePayload {
        // Any lookup failure falls back to "?" and is logged, so building the payload still
        // succeeds without a real version name.
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            Timber.e(e)
            "?"
        }

        val deviceDetails = DeviceInfo("Android", Build.VERSION.RELEASE, "Dorvivia app", versionName)
        return DevicePayload(token, DeviceType.ANDROID, deviceDetails)
    }

    @RequiresApi(26)
    private fun removeMissingChannelsAndGroups(
        newChannels: List<NotificationChannel>,
        newGroups: List<NotificationChannelGroup>) {
        val existingGroups = notificationManager.notificationChannelGroups
        val existingChannels = notificationManager.notificationChannels

        // Only groups and channels that exist on the device but are missing from the new lists are
        // deleted; ids present in both are kept and updated by the create calls that follow.
        existingGroups
            .filter { existing -> newGroups.none { it.id == existing.id } }
            .forEach { notificationManager.deleteNotificationChannelGroup(it.id) }

        existingChannels
            .filter { existing -> newChannels.none { it.id == existing.id } }
            .forEach { notificationManager.deleteNotificationChannel(it.id) }
    }

    override fun setupNotificationsChannels() {
        if (Build.VERSION.SDK_INT < 26) {
            return
        }

        val channels = prepareChannels()
        val channelGroups = prepareChannelGroups()
        // Stale entries are removed first, so the create calls that follow leave exactly the
        // enum-defined set.
        removeMissingChannelsAndGroups(channels, channelGroups)
        // Groups are created before channels so that each group id a channel references already
        // exists.
        notificationManager.createNotificationChannelGroups(channelGroups)
        // Creating a channel whose id already exists updates its name and description rather than
        // adding a duplicate.
        notificationManager.createNotificationChannels(channels)
    }

    override fun registerDevice(jobHolder: JobHolder) {
        // With the notifications toggle off, no token is fetched and nothing is sent to the
        // backend.
        if (!toggles.notificationsEnabled()) return
        FirebaseInstanceId.getInstance()
            .instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (task.isSuccessful) {
                    val token: String = task.result!!.token
                    Timber.i("FCM", "FCM Registration token: " + token)
                    // Any exception from building the payload or from the API is caught and only
                    // logged, so a failed registration ends silently here.
                    jobHolder.launch {
                        try {
                            val payload = prepareDevicePayload(token)
                            api.register(payload)
                            Timber.i("FCM Registration succeed")
                        } catch (e: Exception) {
                            Timber.e(e, "FCM registration failed")
                        }
                    }
                } else {
                    Timber.e("Unable to receive FCM registrations token, task is unsuccessfull")
                }
            })
    }

    /**
     * Unlike registerDevice, there is no toggle check, so unregistration runs even when
     * notifications are disabled.
     */
    override fun unregisterDevice(jobHolder: JobHolder) {
        FirebaseInstanceId.getInstance()
            .instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (task.isSuccessful) {
                    val token: String = task.result!!.token
                    Timber.i("FCM", "FCM Registration token: " + token)
                    jobHolder.launch {
                        // A failed backend unregister is logged but does not stop the instance
                        // deletion below.
                        try {
                            api.unregister(token)
                            Timber.i("FCM Unregistration succeed")
                        } catch (e: Exception) {
                            Timber.e(e, "FCM Unregistration failed")
                        }

                        try {
                            // deleteInstanceId blocks, so it runs on IO; withContext keeps the
                            // success log until it is done. It runs after the unregister call because
                            // deleting the instance id invalidates the token that call sends.
                            withContext(Dispatchers.IO) {
                                FirebaseInstanceId.getInstance().deleteInstanceId()
                            }
                            Timber.i("FirebaseInstance deleted")
                        } catch (e: Exception) {
                            Timber.e(e, "FirebaseInstance delete failed")
                        }
                    }
                } else {
                    // A failed token fetch skips both the backend unregister and the instance
                    // deletion.
                    Timber.i("Unable to receive FCM registrations token, No need to unregister device")
                }
            })
    }
}
