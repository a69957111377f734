/*
 * Lists notification categories, each tied to exactly one Group, and parses a category name
 * leniently, returning null instead of throwing.
 */
package com.dorvivia.overview.notifications.model

enum class Category (val group: Group) {
    UNKNOWN(group = Group.SERVICE),
    CAMPAIGN_FIRST_CONVERSION(group = Group.TRACKING),
    OFFER_CAP_NEARLY_REACHED(group = Group.TRACKING),
    OFFER_CAP_REACHED(group = Group.TRACKING),
    OVERAGES_STARTED(group = Group.ACCOUNT),
    OVERAGES_HUGE(group = Group.ACCOUNT),
    PAYMENT_FAILED(group = Group.ACCOUNT),
    PAYMENT_SUCCEEDED(group = Group.ACCOUNT),
    NOTIFICATION_SEEN(group = Group.SERVICE),
    OFFER_STOPPED_CONVERTING(group = Group.TRACKING),
    CAMPAIGN_ROI_BELOW_ZERO(group = Group.TRACKING),
    CUSTOM_NOTIFICATION(group = Group.TRACKING),
    DSP_BALANCE_OUT_OF_FUNDS(group = Group.DSP),
    DSP_CAMPAIGN_OUT_OF_DAILY_BUDGET(group = Group.DSP),
    DSP_CAMPAIGN_OUT_OF_TOTAL_BUDGET(group = Group.DSP),
    DSP_CAMPAIGN_APPROVED(group = Group.DSP),
    DSP_CAMPAIGN_REJECTED(group = Group.DSP);

    companion object {
        fun fromString(name: String?): Category? {
            return try {
                // A null name fails at the non-null assertion and an unknown name fails in
                // valueOf, but both exceptions are caught; matching is exact and case-sensitive,
                // so "OFFER_CAP_REACHED" parses while "offer_cap_reached" and null yield null.
                valueOf(name!!)
            } catch (exception: Exception) {
                null
            }
        }
    }
}
