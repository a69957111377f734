/*
 * Turns a notification payload's string extras into typed values: a UUID tag, a category label and
 * sort key, display labels paired with their extra values, the entity the notification is about,
 * and the custom rule id. Each property reads `extras` again on every access and keeps no state of
 * its own. Only `tag` (and `id` through it) catches a malformed UUID and returns null; `entity`
 * and `customRuleId` let the exception from `UUID.fromString` propagate.
 */
package com.dorvivia.overview.notifications.api

import com.dorvivia.overview.notifications.model.Category
import com.dorvivia.overview.notifications.model.Entity
import com.dorvivia.overview.notifications.model.EntityType
import com.dorvivia.overview.notifications.model.NotificationPayload
import timber.log.Timber
import java.util.UUID

/**
 * Alias of `tag`, so it follows the same "tag"-then-"id" fallback and the same null result.
 */
val NotificationPayload.id: UUID?
    get() = tag

// Prefers the "tag" extra, falls back to "id"; null when neither holds a valid UUID
val NotificationPayload.tag: UUID?
    get() = try {
        // If both extras are missing, fromString gets null and throws, and the catch below
        // returns null.
        UUID.fromString(extras["tag"] ?: extras["id"])
    } catch (e: Exception) {
        // The message includes the whole payload through its string form.
        Timber.e("unable to resolve tag from payload: $this")
        null
    }

val NotificationPayload.categoryName
    get() = category?.name ?: "UNKNOWN"

// Payloads without a category sort last
val NotificationPayload.categoryId: Int
    get() = category?.ordinal ?: Int.MAX_VALUE

/**
 * Each category picks which extra values to show; each one becomes an entry keyed by its label
 * resource id, with the matching extra, or an empty string when that extra is missing. For
 * example, OVERAGES_STARTED with only the status extra gives the status label mapped to its value
 * and the threshold label mapped to "". The `when` lists every category, so a new category needs a
 * branch here.
 */
val NotificationPayload.notificationsExtras: Map<Int, String>
    get() = when (category) {
        // A null category and these categories show no extra values and give an empty map.
        null,
        Category.PAYMENT_FAILED,
        Category.PAYMENT_SUCCEEDED,
        Category.OFFER_STOPPED_CONVERTING,
        Category.CAMPAIGN_FIRST_CONVERSION,
        Category.NOTIFICATION_SEEN,
        Category.CUSTOM_NOTIFICATION,
        Category.UNKNOWN,
        Category.DSP_BALANCE_OUT_OF_FUNDS,
        Category.DSP_CAMPAIGN_OUT_OF_DAILY_BUDGET,
        Category.DSP_CAMPAIGN_OUT_OF_TOTAL_BUDGET,
        Category.DSP_CAMPAIGN_APPROVED,
        Category.DSP_CAMPAIGN_REJECTED -> listOf()

        Category.OVERAGES_STARTED,
        Category.OVERAGES_HUGE -> listOf(
            ExtraValue.OveragesStatus,
            ExtraValue.OveragesThreshold
        )

        Category.OFFER_CAP_REACHED,
        Category.OFFER_CAP_NEARLY_REACHED -> listOf(
            ExtraValue.Conversions,
            ExtraValue.CapValue
        )

        Category.CAMPAIGN_ROI_BELOW_ZERO-> listOf(
            ExtraValue.Roi
        )
    }.map { it.labelResId to (extras[it.paramName] ?: "") }
        .toMap()

// Resolves campaign first, then offer, then the generic entity extras
val NotificationPayload.entity: Entity?
    get() {
        // The campaign pair wins when both campaign and offer extras are present; a missing id or
        // name skips to the next source.
        val campaignId = extras["campaignId"]
        val campaignName = extras["campaignName"]
        if (campaignId != null && campaignName != null) {
            return Entity(UUID.fromString(campaignId), campaignName, EntityType.CAMPAIGN)
        }

        val offerId = extras["offerId"]
        val offerName = extras["offerName"]
        if (offerId != null && offerName != null) {
            return Entity(UUID.fromString(offerId), offerName, EntityType.OFFER)
        }

        // Matches the constant name exactly and is case-sensitive, so an unknown type string
        // yields null and the method returns null.
        val entityType =
            EntityType.values().find { it.name == extras["entityType"] }
        val entityName = extras["entityName"]
        // A malformed id throws here instead of giving null.
        val entityId = extras["entityId"]?.let(UUID::fromString)
        if (entityType != null && entityName != null && entityId != null) {
            return Entity(
                entityId,
                entityName,
                entityType
            )
        }

        return null
    }

/**
 * Null when the extra is absent; a malformed value throws.
 */
val NotificationPayload.customRuleId: UUID?
    get() =
        extras["customNotificationId"]?.let {
            UUID.fromString(it)
        }
