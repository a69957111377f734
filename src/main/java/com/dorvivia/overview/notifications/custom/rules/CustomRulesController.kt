/*
 * Drives the custom notification rules screen: it lists the rules, enforces the rule limit, and
 * opens, deletes, pauses or resumes single rules. init reports an open event, sets up the display,
 * starts the limit fetch and registers the observers. Item changes in the view model reach the
 * display and the limit text through updateItems. Errors reach errorDisplay through errorLiveData.
 * Network work runs in launched coroutines that toggle the loading indicator and send failures to
 * errorLiveData rather than throwing them.
 */
package com.dorvivia.overview.notifications.custom.rules

import android.arch.lifecycle.Observer
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.BusinessToggles
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.api.NotificationsApi
import com.dorvivia.overview.notifications.custom.rules.recycler.CustomNotificationAdapterItem
import com.dorvivia.overview.notifications.custom.rules.recycler.RulesCallback
import com.dorvivia.overview.notifications.model.CustomNotification
import com.dorvivia.overview.notifications.model.CustomNotification.State.ACTIVE
import com.dorvivia.overview.notifications.model.CustomNotification.State.PAUSED
import java.util.concurrent.CancellationException

internal class CustomRulesController(
    contract: CustomRulesContract
) : CustomRulesContract by contract, ApplicationInjected, RulesCallback {

    private val toggles: BusinessToggles by NeedleLocator.LazyCachedValue(this, BusinessToggles::class.java)
    private val notificationsApi: NotificationsApi by NeedleLocator.LazyCachedValue(this, NotificationsApi::class.java)
    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    fun init() {
        stats.reportEvent("ua_custom_rules_open")
        display.init(this)
        fetchLimits()
        viewModel.itemsLiveData.observe(lifecycleOwner, Observer { items -> updateItems(items.orEmpty()) })
        viewModel.errorLiveData.observe(lifecycleOwner, Observer { it?.let(errorDisplay::handleError) })
    }

    fun refresh() {
        // Replaces the whole item list. The items observer registered in init then pushes it to
        // the display through updateItems. A null entity id is passed on as is.
        safeNetworkCall { viewModel.itemsLiveData.value = notificationsApi.customNotificationRules(entity?.id).map { it.toAdapterItem() } }
    }

    override fun create() {
        // An unknown limit counts as 0, so creation is refused until limits arrive. With a limit
        // of 5, creation is refused at 5 items and the editor opens at 4.
        if ((state.limits?.customNotificationsLimit ?: 0) <= (viewModel.itemsLiveData.value?.count() ?: 0)) {
            errorDisplay.showErrorMessage(R.string.notifications_rule_limit_reached)
        } else {
            openRuleEditActivity(originEntity = entity)
        }
    }

    override fun edit(customNotification: CustomNotification) {
        openRuleEditActivity(customNotification)
    }

    /**
     * The item is removed and the event is reported only after the API call returns. If it throws,
     * the row stays and the error goes to errorLiveData.
     */
    override fun delete(customNotification: CustomNotification) = safeNetworkCall {
        notificationsApi.deleteCustomNotification(customNotification.id)
        viewModel.removeElement(customNotification.id)
        stats.reportEvent("ua_custom_rule_delete")
    }

    override fun toggleState(customNotification: CustomNotification) {
        launch {
            try {
                display.isLoading = true
                val newState = when (customNotification.state) {
                    PAUSED -> ACTIVE
                    ACTIVE -> PAUSED
                }
                // Optimistic update: the row shows the new state with a pending flag while the
                // request runs.
                viewModel.replaceElement(customNotification.copy(state = newState).toAdapterItem().copy(pendingToggleRequest = true))
                when (newState) {
                    ACTIVE -> {
                        notificationsApi.resumeCustomNotification(customNotification.id)
                        stats.reportEvent("ua_custom_rule_resume")
                    }
                    PAUSED -> {
                        notificationsApi.pauseCustomNotification(customNotification.id)
                        stats.reportEvent("ua_custom_rule_pause")
                    }
                }
                // On success the same state is written again, this time without the pending flag.
                viewModel.replaceElement(customNotification.copy(state = newState).toAdapterItem())
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                viewModel.errorLiveData.value = error
                // Restore the original item when the request fails
                viewModel.replaceElement(customNotification.toAdapterItem())
            }
            display.isLoading = false
        }
    }

    private fun fetchLimits() {
        launch {
            try {
                val currentState = state
                // Suspends until the limits request completes. The result is then copied onto the
                // state captured just before.
                val customNotificationLimits = notificationsApi.customNotificationLimits().await()
                state = currentState.copy(limits = customNotificationLimits.toModel())
                // The rules may have come first and been titled with a limit of 0.
                updateLimits(viewModel.itemsLiveData.value.orEmpty().size, state.limits?.customNotificationsLimit ?: 0)
            } catch (error: Throwable) {
                viewModel.errorLiveData.value = error
            }
        }
    }

    /**
     * Every failure other than cancellation goes to errorLiveData instead of propagating. Loading
     * is cleared afterwards unless the call was cancelled.
     */
    private fun safeNetworkCall(body: suspend () -> Unit) {
        launch {
            try {
                display.isLoading = true
                body()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                viewModel.errorLiveData.value = error
            }
            display.isLoading = false
        }
    }

    /**
     * Wraps a rule in the adapter item that the display and view model work with.
     */
    private fun CustomNotification.toAdapterItem() = CustomNotificationAdapterItem(this)

    /**
     * Runs on every items change. Until the limits load, the limit shown is 0; fetchLimits
     * refreshes it afterwards.
     */
    private fun updateItems(items: List<CustomNotificationAdapterItem>) {
        display.updateItems(items)
        updateLimits(items.size, state.limits?.customNotificationsLimit ?: 0)
    }
}
