/*
 * Contract for creating notification channels, registering and unregistering the device, and
 * reporting an integer state for each channel.
 */
package com.dorvivia.overview.notifications.registry

import com.beltenex.common.coroutines.JobHolder

interface NotificationsRegistry {
    fun setupNotificationsChannels()

    fun registerDevice(jobHolder: JobHolder)

    fun unregisterDevice(jobHolder: JobHolder)

    val notificationChannelState: Map<NotificationChannelDef, Int>
}
