/*
 * Maps notification payloads to Android notification channels and supplies the name and
 * description string resources for channels and groups. A payload's category picks its channel. A
 * missing category falls back to the common channel, and so do the unknown, seen and DSP
 * categories. Each property is a pure lookup with no shared state, and every when covers its enum
 * in full with no else branch.
 */
package com.dorvivia.overview.notifications.registry

import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.model.Category
import com.dorvivia.overview.notifications.model.NotificationPayload

/**
 * Resolves the channel a payload is posted to. For example, PAYMENT_FAILED and PAYMENT_SUCCEEDED
 * both give PAYMENTS, and a null category skips the when and takes the COMMON fallback after the
 * elvis.
 */
val NotificationPayload.channel: NotificationChannelDef
    get() = category?.let {
        // This when is an expression with no else branch, so every Category constant must be
        // mapped here. Adding a constant stops compilation until it is given a channel.
        when (it) {
            Category.PAYMENT_FAILED -> NotificationChannelDef.PAYMENTS
            Category.PAYMENT_SUCCEEDED -> NotificationChannelDef.PAYMENTS

            Category.OVERAGES_STARTED -> NotificationChannelDef.BILLING
            Category.OVERAGES_HUGE -> NotificationChannelDef.BILLING

            Category.OFFER_CAP_NEARLY_REACHED -> NotificationChannelDef.TRACKING
            Category.OFFER_CAP_REACHED -> NotificationChannelDef.TRACKING

            Category.OFFER_STOPPED_CONVERTING -> NotificationChannelDef.CONVERSIONS
            Category.CAMPAIGN_FIRST_CONVERSION -> NotificationChannelDef.CONVERSIONS
            Category.CAMPAIGN_ROI_BELOW_ZERO -> NotificationChannelDef.CONVERSIONS

            Category.NOTIFICATION_SEEN -> NotificationChannelDef.COMMON

            Category.CUSTOM_NOTIFICATION -> NotificationChannelDef.CUSTOM_NOTIFICATIONS

            // UNKNOWN is mapped explicitly, so it ends up in COMMON, the same as a null category.
            Category.UNKNOWN -> NotificationChannelDef.COMMON

            // All five DSP categories share COMMON, and none has a channel of its own.
            Category.DSP_BALANCE_OUT_OF_FUNDS -> NotificationChannelDef.COMMON
            Category.DSP_CAMPAIGN_OUT_OF_DAILY_BUDGET -> NotificationChannelDef.COMMON
            Category.DSP_CAMPAIGN_OUT_OF_TOTAL_BUDGET -> NotificationChannelDef.COMMON
            Category.DSP_CAMPAIGN_APPROVED -> NotificationChannelDef.COMMON
            Category.DSP_CAMPAIGN_REJECTED -> NotificationChannelDef.COMMON

        }
    } ?: NotificationChannelDef.COMMON

/**
 * Display name resource for each channel. The when covers NotificationChannelDef in full, so a new
 * channel needs a string here before the code compiles.
 */
val NotificationChannelDef.nameResId: Int
    get() {
        return when (this) {
            NotificationChannelDef.CONVERSIONS -> R.string.notification_channel_conversion
            NotificationChannelDef.BILLING -> R.string.notification_channel_billing
            NotificationChannelDef.COMMON -> R.string.notification_channel_common
            NotificationChannelDef.PAYMENTS -> R.string.notification_channel_payments
            NotificationChannelDef.TRACKING -> R.string.notification_channel_tracking
            NotificationChannelDef.CUSTOM_NOTIFICATIONS -> R.string.notification_channel_custom
        }
    }

/**
 * Display name resource for each channel group. ACCOUNT and PERFORMANCE are the only groups, and
 * both are mapped.
 */
val NotificationGroupDef.nameResId: Int
    get() {
        return when (this) {
            NotificationGroupDef.ACCOUNT -> R.string.notification_group_account
            NotificationGroupDef.PERFORMANCE -> R.string.notification_group_performance
        }
    }

/**
 * Description resource for each channel, parallel to nameResId. Both lookups must gain an entry
 * whenever a channel is added.
 */
val NotificationChannelDef.descriptionResId: Int
    get() {
        return when (this) {
            NotificationChannelDef.CONVERSIONS -> R.string.notification_channel_desc_conversion
            NotificationChannelDef.BILLING -> R.string.notification_channel_desc_billing
            NotificationChannelDef.COMMON -> R.string.notification_channel_desc_common
            NotificationChannelDef.PAYMENTS -> R.string.notification_channel_desc_payments
            NotificationChannelDef.TRACKING -> R.string.notification_channel_desc_tracking
            NotificationChannelDef.CUSTOM_NOTIFICATIONS -> R.string.notification_channel_desc_custom
        }
    }
