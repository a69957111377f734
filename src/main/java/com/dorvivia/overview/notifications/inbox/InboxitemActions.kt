/*
 * Picks the one action an inbox notification offers and turns it into an Intent through the
 * Navigator. getPrimaryAction chooses by category: an account action, a support action, an entity
 * action or nothing. For entity categories, the action's label depends on whether the entity is an
 * offer or a campaign. primaryAction gives InboxItem the same result, and getIntent is the step
 * used once an action has been chosen.
 */
package com.dorvivia.overview.notifications.inbox

import android.content.Context
import android.content.Intent
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.api.entity
import com.dorvivia.overview.notifications.model.Category
import com.dorvivia.overview.notifications.model.EntityType
import com.dorvivia.overview.notifications.model.InboxItem
import com.dorvivia.overview.notifications.model.NotificationPayload
import com.dorvivia.overview.notifications.service.Navigator

/**
 * Yields null when the payload carries no entity, so even entity categories can end up with no
 * action.
 */
private fun NotificationPayload.getEntityAction() = entity?.let {
    EntityAction(
        when (it.entityType) {
            EntityType.OFFER -> R.string.open_offer
            EntityType.CAMPAIGN -> R.string.open_campaign
        },
        it
    )
}

/**
 * The when has no else branch, so every new action subclass needs its own branch here before this
 * compiles.
 */
fun InboxItemAction.getIntent(context: Context, navigator: Navigator): Intent {
    return when (this) {
        is EntityAction -> navigator.openEntityDetailIntent(context, entity)
        is SupportAction -> navigator.openSupportIntent(context)
        is AccountAction -> navigator.openAccountIntent(context)
    }
}

fun NotificationPayload.getPrimaryAction(): InboxItemAction? = when (category) {
    // A payload without a category gets no action.
    null -> null
    Category.DSP_BALANCE_OUT_OF_FUNDS, Category.OVERAGES_STARTED,
    Category.OVERAGES_HUGE -> AccountAction

    Category.OFFER_CAP_NEARLY_REACHED, Category.OFFER_CAP_REACHED, Category.OFFER_STOPPED_CONVERTING,
    Category.CAMPAIGN_FIRST_CONVERSION, Category.CAMPAIGN_ROI_BELOW_ZERO, Category.CUSTOM_NOTIFICATION,
    Category.DSP_CAMPAIGN_OUT_OF_DAILY_BUDGET, Category.DSP_CAMPAIGN_OUT_OF_TOTAL_BUDGET,
    Category.DSP_CAMPAIGN_APPROVED, Category.DSP_CAMPAIGN_REJECTED
    -> getEntityAction()
    Category.PAYMENT_FAILED -> SupportAction

    // These categories have a known meaning but still show no action button.
    Category.PAYMENT_SUCCEEDED, Category.NOTIFICATION_SEEN, Category.UNKNOWN -> null
}

val InboxItem.primaryAction: InboxItemAction? get() = payload.getPrimaryAction()
