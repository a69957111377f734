/*
 * Declares the Retrofit HTTP calls for the notification service: inbox state changes, inbox
 * paging, feedback, device registration, category preferences and custom notification rules. Every
 * method returns a Deferred, so the Retrofit instance that builds this interface needs a call
 * adapter for Deferred, and callers await the result instead of receiving it directly. Responses
 * come back as wire types such as ApiPreferenceListPayload, whose toModel builds the model form.
 * Paths are relative and resolve against that instance's base URL.
 */
package com.dorvivia.overview.notifications.api

import com.dorvivia.overview.notifications.model.Category
import com.dorvivia.overview.notifications.model.PagedResponse

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

internal interface NotificationApiEndpoint {

    /**
     * Per-item state changes take the inbox item id in the path; the bulk variants below take no
     * id.
     */
    @POST("notification/notifications/{id}/seen")
    fun markAsSeen(@Path("id") id: String): Deferred<Unit>

    @POST("notification/notifications/{id}/read")
    fun markAsRead(@Path("id") id: String): Deferred<Unit>

    @POST("notification/notifications/{id}/unread")
    fun markAsUnread(@Path("id") id: String): Deferred<Unit>

    @POST("notification/notifications/seen")
    fun markAllAsSeen(): Deferred<Unit>

    @POST("notification/notifications/read")
    fun markAllAsRead(): Deferred<Unit>

    @GET("notification/inbox/count/unseen")
    fun unseenCount(): Deferred<Int>

    /**
     * Offset and limit are sent as query parameters, so a page starting at 20 with 10 items
     * becomes offset=20&limit=10.
     */
    @GET("notification/inbox")
    fun getInbox(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): Deferred<PagedResponse<ApiInboxItem>>

    @GET("notification/inbox/{id}")
    fun getInboxItem(@Path("id") id: String): Deferred<ApiInboxItem>

    @POST("notification/feedback/{id}")
    fun feedback(@Path("id") id: String, @Body payload: ApiFeedbackPayload): Deferred<Unit>

    @PUT("notification/device")
    fun registerDevice(@Body payload: ApiDevicePayload): Deferred<Unit>

    /**
     * The push token itself is the path segment, so Retrofit URL-encodes it.
     */
    @DELETE("notification/device/{token}")
    fun unregisterDevice(@Path("token") token: String): Deferred<Unit>

    @GET("notification/preferences")
    fun getPreferences(): Deferred<ApiPreferenceListPayload>

    @PUT("notification/preferences/{category}")
    fun updatePreferenceForCategory(
        @Path("category") category: Category,
        @Body payload: ApiUserPreference?
    ): Deferred<Unit>

    @GET("notification/custom-notification/limits")
    fun getCustomNotificationsLimits(): Deferred<ApiCustomNotificationsLimits>

    @GET("notification/custom-notification")
    fun listCustomNotifications(): Deferred<List<ApiCustomNotification>>

    /**
     * Same path as listCustomNotifications; when entityId is null, Retrofit omits the query
     * parameter and the request is the same as the unfiltered one.
     */
    @GET("notification/custom-notification")
    fun listCustomNotificationsForEntity(@Query("entityId") entityId: String?): Deferred<List<ApiCustomNotification>>

    @POST("notification/custom-notification")
    fun createCustomNotification(@Body update: ApiCustomNotificationUpdate): Deferred<ApiCustomNotification>

    @GET("notification/custom-notification/{id}")
    fun getCustomNotification(@Path("id") id: String): Deferred<ApiCustomNotification>

    @PUT("notification/custom-notification/{id}")
    fun updateCustomNotification(
        @Path("id") id: String,
        @Body update: ApiCustomNotificationUpdate
    ): Deferred<ApiCustomNotification>

    @DELETE("notification/custom-notification/{id}")
    fun deleteCustomNotification(@Path("id") id: String): Deferred<Unit>

    /**
     * Pause and resume both return the updated notification rather than Unit.
     */
    @POST("notification/custom-notification/{id}/pause")
    fun pauseCustomNotification(@Path("id") id: String): Deferred<ApiCustomNotification>

    @POST("notification/custom-notification/{id}/resume")
    fun resumeCustomNotification(@Path("id") id: String): Deferred<ApiCustomNotification>
}
