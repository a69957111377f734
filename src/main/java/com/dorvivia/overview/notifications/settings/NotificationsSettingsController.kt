/*
 * Drives the notification settings screen and implements its contract by delegating to the one the
 * host passes in, so errorDisplay, jobHolder, display and openCustomRulesFragment all come from
 * the host. Call init to show or hide the custom button, then refresh to load the preferences.
 * Each switch change goes from valueChanged to changeValue, which sends the update and then
 * reloads. Network work runs in coroutines launched on jobHolder, and failures are passed to
 * errorDisplay and logged.
 */
package com.dorvivia.overview.notifications.settings

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.BusinessToggles
import com.dorvivia.overview.core.customNotificationsEnabled
import com.dorvivia.overview.notifications.api.NotificationsApi
import com.dorvivia.overview.notifications.model.Category
import com.dorvivia.overview.notifications.model.CategoryPreferences
import com.dorvivia.overview.notifications.model.PreferenceValue
import timber.log.Timber

internal class NotificationsSettingsController(
    contract: NotificationsSettingsContract
) : NotificationsSettingsContract by contract, ApplicationInjected, NotificationsSettingsCallback {

    private val api: NotificationsApi by NeedleLocator.LazyCachedValue(this, NotificationsApi::class.java)
    private val toggles: BusinessToggles by NeedleLocator.LazyCachedValue(this, BusinessToggles::class.java)

    /**
     * The feature toggle is checked again at click time because init sets the button's visibility
     * only once.
     */
    override fun onCustomNotificationsClick() {
        if (!toggles.customNotificationsEnabled()) return
        openCustomRulesFragment()
    }

    fun init() {
        display.setCustomButtonVisible(toggles.customNotificationsEnabled())
    }

    /**
     * Shows loading, fetches the preferences and hands the list to the display. A payload without
     * preferences becomes an exception so that it reaches the same error handling. The finally
     * block clears loading after both success and failure.
     */
    fun refresh() {
        jobHolder.launch {
            try {
                display.loading = true
                val payload = api.preferences()
                display.updateData(
                    payload.preferences
                        ?: throw IllegalArgumentException("Missing preferences parameter in preferences payload")
                )
            } catch (e: Exception) {
                errorDisplay.handleError(e)
                Timber.e(e, "Unable to refresh preferences")
            } finally {
                display.loading = false
            }
        }
    }

    /**
     * Maps the switch state to a PreferenceValue, so checked true becomes ENABLED; an item with no
     * category is ignored and sends no request.
     */
    override fun valueChanged(item: CategoryPreferences, value: Boolean) {
        item.category?.let { changeValue(it, if (value) PreferenceValue.ENABLED else PreferenceValue.DISABLED) }
    }

    private fun changeValue(category: Category, value: PreferenceValue) {
        jobHolder.launch {
            try {
                display.loading = true
                api.updatePreference(category, value)
                // Reloads the list from the server after the update, whether it succeeds or fails.
                refresh()
            } catch (e: Exception) {
                errorDisplay.handleError(e)
                Timber.e(e, "Unable to refresh preferences")
                // Reloading after a failed update makes the display show the server's stored
                // values again instead of the unsaved switch state.
                refresh()
            } finally {
                display.loading = false
            }
        }
    }
}
