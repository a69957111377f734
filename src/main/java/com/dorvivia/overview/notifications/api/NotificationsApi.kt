/*
 * Declares model-level notification operations as suspend functions that mirror
 * NotificationApiEndpoint, with custom notification ids typed as UUID instead of String. Callers
 * get results directly rather than awaiting a Deferred, except for customNotificationLimits.
 */
package com.dorvivia.overview.notifications.api

import com.dorvivia.overview.notifications.model.Category
import com.dorvivia.overview.notifications.model.CustomNotification
import com.dorvivia.overview.notifications.model.CustomNotificationUpdate
import com.dorvivia.overview.notifications.model.DevicePayload
import com.dorvivia.overview.notifications.model.InboxItem
import com.dorvivia.overview.notifications.model.PagedResponse
import com.dorvivia.overview.notifications.model.PreferenceListPayload
import com.dorvivia.overview.notifications.model.PreferenceValue

import java.util.UUID

import kotlinx.coroutines.Deferred

internal interface NotificationsApi {

    suspend fun markAsSeen(inboxItemId: String)

    suspend fun markAsRead(inboxItemId: String)

    suspend fun markAsUnread(inboxItemId: String)

    suspend fun markAllAsSeen()

    suspend fun markAllAsRead()

    suspend fun unseenCount(): Int

    suspend fun getInbox(offset: Int, limit: Int): PagedResponse<InboxItem>

    suspend fun getInboxItem(id: String): InboxItem

    /**
     * Rating and comment both default to null, so feedback can be sent with either, both or
     * neither.
     */
    suspend fun feedback(inboxItemId: String, rating: Int? = null, comment: String? = null)

    suspend fun register(payload: DevicePayload)

    suspend fun unregister(token: String)

    /**
     * This is not a suspend function: it returns a Deferred of the wire type, which the caller
     * must await.
     */
    fun customNotificationLimits(): Deferred<ApiCustomNotificationsLimits>

    suspend fun preferences(): PreferenceListPayload

    /**
     * Takes a non-null value, while the endpoint's body type is nullable.
     */
    suspend fun updatePreference(category: Category, value: PreferenceValue)

    suspend fun customNotificationRules(entityId: UUID? = null): List<CustomNotification>

    suspend fun createCustomNotificationRule(update: CustomNotificationUpdate): CustomNotification

    suspend fun getCustomNotification(id: UUID): CustomNotification

    suspend fun updateCustomNotificationRule(id: UUID, update: CustomNotificationUpdate): CustomNotification

    suspend fun deleteCustomNotification(id: UUID)

    suspend fun pauseCustomNotification(id: UUID): CustomNotification

    suspend fun resumeCustomNotification(id: UUID): CustomNotification
}
