/*
 * Turns each call on a notifications HTTP endpoint into a suspend function that awaits the
 * endpoint's Deferred and maps API types to domain models. Outgoing models are converted with the
 * API classes' fromModel, and responses with toModel. Custom-notification ids arrive as UUID and
 * are sent as strings, while inbox ids are already strings. A failed await throws to the caller,
 * except during per-item parsing in customNotificationRules.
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

import timber.log.Timber

internal class NotificationsApiClient(
    private val endpoint: NotificationApiEndpoint
) : NotificationsApi {

    override suspend fun preferences(): PreferenceListPayload {
        return endpoint.getPreferences().await().toModel()
    }

    /**
     * Unlike every other member, this is not suspend, does not await and does not convert, so the
     * caller gets the raw API limits type and must await the Deferred itself.
     */
    override fun customNotificationLimits()
            : Deferred<ApiCustomNotificationsLimits> {
        return endpoint.getCustomNotificationsLimits()
    }

    override suspend fun customNotificationRules(uuid: UUID?): List<CustomNotification> {
        val responses: List<ApiCustomNotification>

        // A non-null uuid limits the list to rules for that entity, and null fetches all of the
        // user's rules through a different endpoint call.
        if (uuid != null) {
            responses = endpoint
                .listCustomNotificationsForEntity(
                    entityId = uuid.toString()
                )
                .await()
        } else {
            responses = endpoint
                .listCustomNotifications()
                .await()
        }

        // Each item is converted on its own, so one bad item is dropped rather than failing the
        // whole list. For example, three responses where the second throws in toModel yield a
        // two-element list. A failure in the request itself is not caught here and still
        // propagates from await.
        return responses
            .mapNotNull {
                try {
                    it.toModel()
                } catch (exception: Throwable) {
                    // If for some reason we receive data from BE that is not possible to parse,
                    // we want to ignore exception and single model.
                    Timber.e(exception)
                    null
                }
            }
    }

    override suspend fun createCustomNotificationRule(payload: CustomNotificationUpdate)
            : CustomNotification {
        // The update model is converted to its API form before sending, and the created rule the
        // server returns is mapped back.
        return endpoint
            .createCustomNotification(ApiCustomNotificationUpdate.fromModel(payload))
            .await()
            .toModel()
    }

    override suspend fun pauseCustomNotification(uuid: UUID): CustomNotification {
        return endpoint
            .pauseCustomNotification(uuid.toString())
            .await()
            .toModel()
    }

    override suspend fun resumeCustomNotification(uuid: UUID): CustomNotification {
        return endpoint
            .resumeCustomNotification(uuid.toString())
            .await()
            .toModel()
    }

    override suspend fun getCustomNotification(uuid: UUID): CustomNotification {
        return endpoint
            .getCustomNotification(uuid.toString())
            .await()
            .toModel()
    }

    override suspend fun updateCustomNotificationRule(
        uuid: UUID,
        payload: CustomNotificationUpdate
    ): CustomNotification {
        return endpoint
            .updateCustomNotification(uuid.toString(),
                ApiCustomNotificationUpdate.fromModel(payload))
            .await()
            .toModel()
    }

    /**
     * The awaited result is discarded, so completing without an exception is the only signal of
     * success.
     */
    override suspend fun deleteCustomNotification(uuid: UUID) {
        endpoint
            .deleteCustomNotification(uuid.toString())
            .await()
    }

    /**
     * The offset and limit are forwarded unchanged, and the paged API response is converted as a
     * whole, with its items included.
     */
    override suspend fun getInbox(offset: Int, limit: Int): PagedResponse<InboxItem> {
        return endpoint
            .getInbox(offset, limit)
            .await()
            .toModel()
    }

    /**
     * The inbox id is passed through as given, with no UUID parsing or validation.
     */
    override suspend fun markAsSeen(uuid: String) {
        endpoint
            .markAsSeen(uuid)
            .await()
    }

    override suspend fun markAllAsSeen() {
        endpoint.markAllAsSeen().await()
    }

    override suspend fun markAsRead(uuid: String) {
        endpoint
            .markAsRead(uuid)
            .await()
    }

    override suspend fun markAsUnread(uuid: String) {
        endpoint
            .markAsUnread(uuid)
            .await()
    }

    override suspend fun markAllAsRead() {
        endpoint.markAllAsRead().await()
    }

    override suspend fun unseenCount(): Int {
        return endpoint.unseenCount().await()
    }

    override suspend fun feedback(
        uuid: String,
        score: Int?,
        note: String?
    ) {
        // The caller's note is sent as the payload's comment field, and a null score or note is
        // passed through as null.
        endpoint.feedback(
            uuid,
            ApiFeedbackPayload(score = score, comment = note)
        ).await()
    }

    override suspend fun getInboxItem(uuid: String): InboxItem {
        return endpoint
            .getInboxItem(uuid)
            .await()
            .toModel()
    }

    override suspend fun register(payload: DevicePayload) {
        endpoint
            .registerDevice(
                payload = ApiDevicePayload.fromModel(payload)
            )
            .await()
    }

    override suspend fun unregister(token: String) {
        endpoint
            .unregisterDevice(token)
            .await()
    }

    override suspend fun updatePreference(
        category: Category,
        value: PreferenceValue
    ) {
        // The category is supplied twice, once to address the request and once inside the
        // preference body alongside the new value.
        endpoint
            .updatePreferenceForCategory(
                category = category,
                payload = ApiUserPreference(
                    category = category,
                    value = value
                )
            )
            .await()
    }

}
