/*
 * Turns notification model values into Android resources for display. A payload's category picks
 * its icon and its title colour, rule time ranges and custom-notification states pick string
 * resources, and every category opens the same detail fragment. The category lookups read a
 * nullable category and end in an else branch, so null or unlisted categories get a default. The
 * range and state lookups name each case with no else, so adding a case stops compilation until it
 * is mapped here.
 */
package com.dorvivia.overview.notifications.model

import android.support.v4.app.Fragment
import com.dorvivia.overview.model.criteria.ValueType
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.custom.appColumn
import com.dorvivia.overview.notifications.detail.DetailFragment

/**
 * A null category, or one not listed here such as OFFER_STOPPED_CONVERTING, falls to else and gets
 * ic_vlm. NOTIFICATION_SEEN is listed but maps to that same icon.
 */
fun NotificationPayload.getImageResId(): Int = when (category) {
    Category.CAMPAIGN_FIRST_CONVERSION -> R.drawable.ic_first_conversion
    Category.PAYMENT_SUCCEEDED -> R.drawable.ic_payment_succeeded
    Category.PAYMENT_FAILED -> R.drawable.ic_payment_failed
    Category.OVERAGES_STARTED -> R.drawable.ic_exeeded_limit
    Category.OVERAGES_HUGE -> R.drawable.ic_twice_ex_limit
    Category.OFFER_CAP_REACHED -> R.drawable.ic_con_cap_100
    Category.OFFER_CAP_NEARLY_REACHED -> R.drawable.ic_con_cap_75
    Category.NOTIFICATION_SEEN -> R.drawable.ic_vlm
    else -> R.drawable.ic_vlm
}

// Every category, including a missing one, opens the detail screen
fun Category?.fragmentClass(): Class<out Fragment> {
    return DetailFragment::class.java
}

/**
 * Each case maps to the string for its span, from 1h up to 48h.
 */
val RuleTimeRange.nameResId: Int
    get() = when (this) {
        RuleTimeRange.HOUR -> R.string.noification_range_1h
        RuleTimeRange.THREE_HOURS -> R.string.noification_range_3h
        RuleTimeRange.HALF_DAY -> R.string.noification_range_12h
        RuleTimeRange.DAY -> R.string.noification_range_24h
        RuleTimeRange.TWO_DAYS -> R.string.noification_range_48h
    }

/**
 * Categories not listed, such as OVERAGES_STARTED or OFFER_CAP_NEARLY_REACHED, get color_normal
 * even though they have their own icons above; a null category does too.
 */
val NotificationPayload.titleColorResId: Int
    get() = when (category) {
        Category.CAMPAIGN_FIRST_CONVERSION -> R.color.color_good
        Category.PAYMENT_SUCCEEDED -> R.color.color_good
        Category.PAYMENT_FAILED -> R.color.color_bad
        Category.OFFER_CAP_REACHED -> R.color.color_bad
        Category.OVERAGES_HUGE -> R.color.color_bad
        Category.NOTIFICATION_SEEN -> R.color.color_good
        Category.OFFER_STOPPED_CONVERTING -> R.color.color_bad
        Category.CAMPAIGN_ROI_BELOW_ZERO -> R.color.color_bad
        Category.DSP_BALANCE_OUT_OF_FUNDS -> R.color.color_bad
        Category.DSP_CAMPAIGN_OUT_OF_DAILY_BUDGET -> R.color.color_bad
        Category.DSP_CAMPAIGN_OUT_OF_TOTAL_BUDGET -> R.color.color_bad
        Category.DSP_CAMPAIGN_APPROVED -> R.color.color_good
        Category.DSP_CAMPAIGN_REJECTED -> R.color.color_bad
        else -> R.color.color_normal
    }

/**
 * This reads appColumn on every read; the result isn't cached.
 */
val RuleColumn.valueType: ValueType
    get() = appColumn.valueType

/**
 * Both states are listed, so this needs no default branch.
 */
val CustomNotification.State.nameResId: Int
    get() = when (this) {
        CustomNotification.State.PAUSED -> R.string.notification_state_paused
        CustomNotification.State.ACTIVE -> R.string.notification_state_active
    }
