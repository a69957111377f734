/*
 * Runs the account settings screen. It wires the display's click, time zone and refresh callbacks
 * to routing, logout and reload logic, and fills the display from the session profile and from
 * billing data fetched through the portal. The display, router, error display and launch come from
 * the delegated contract, and services are located lazily. fetchData sets the loading flag and,
 * only for a client owned by the user, starts a coroutine that loads billing and then, for DSP
 * users, the account balance. init resets the detail panes before the first fetch, and resume
 * re-syncs the shown time zone.
 */
package com.dorvivia.overview.activities.settings.account

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.model.profile.AccountBalance
import com.dorvivia.overview.model.profile.Billing
import com.dorvivia.overview.model.profile.ProfileUpdateRequest
import com.dorvivia.overview.notifications.registry.NotificationsRegistry
import com.dorvivia.overview.sharedUi.helpers.RevelationCoordinates
import com.dorvivia.overview.storage.AppStorage
import java.util.concurrent.CancellationException
import kotlin.math.max
import org.threeten.bp.ZoneId

/**
 * Every contract member is forwarded to the given contract object, so this class only adds
 * behaviour on top of it.
 */
class AccountController(
    contract: AccountControllerContract,
) :
    AccountControllerContract by contract,
    ApplicationInjected {

    /**
     * Each service is resolved on first access and then reused.
     */
    val registry by NeedleLocator.LazyCachedValue(this, NotificationsRegistry::class.java)
    val sessionManager by NeedleLocator.LazyCachedValue(this, SessionManager::class.java)
    val portal by NeedleLocator.LazyCachedValue(this, DorviviaPortal::class.java)
    val storage by NeedleLocator.LazyCachedValue(this, AppStorage::class.java)
    val stats by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    init {
        // The profile is read when the click happens, not when the controller is built.
        accountDisplay.onUserAccountsClick = { router.goToAccountsInfo(sessionManager.currentProfile) }
        accountDisplay.onRateUsClick = { router.openRateUs() }
        accountDisplay.onFeedbackClick = { x, y -> router.openSupport(RevelationCoordinates(x, y)) }
        accountDisplay.onLogoutClick = { logout() }
        accountDisplay.onTimeZoneChange = { changeTimeZone(it) }
        accountDisplay.onRefresh = { fetchData() }
    }

    /**
     * A null cost gives 0.0 and a null event count counts as zero. For example, 500 events at
     * 0.002 cost 1.0.
     */
    private fun calculateOverageCost(overageEvents: Long?, costPerEvent: Double?) =
        if (costPerEvent != null) costPerEvent * (overageEvents ?: 0L) else 0.0

    /**
     * A null billed count gives 0, a null included count is treated as 0, and the result is
     * clamped at 0. For example, billed 1200 with included 1000 gives 200, and billed 800 gives 0.
     */
    private fun calculateOverageEvents(billed: Long?, included: Long?) =
        max(0L, if (billed != null) billed - (included ?: 0L) else 0L)

    private fun changeTimeZone(zone: ZoneId) {
        // An unchanged zone sends no request and reports no event.
        if (zone != sessionManager.timeZone) {
            stats.reportEvent("chParam_timezone", "timezone" to zone.id)
            // Without a current profile the event is still reported, but nothing is sent.
            sessionManager.currentProfile?.let { user ->
                launch {
                    try {
                        accountDisplay.isLoading = true
                        // Only the time zone changes; the other fields are copied from the current
                        // profile so they are not overwritten.
                        val request = ProfileUpdateRequest(
                            user.lastName,
                            user.firstName,
                            zone.id,
                            user.defaultHomeScreen
                        )
                        val profile = portal.putProfileAsync(request)
                        // The session keeps the zone returned by the server, not the one
                        // requested.
                        sessionManager.timeZone = profile.timezone
                    } catch (e: Exception) {
                        errorDisplay.handleError(e)
                        // On failure the selector is set back to the session's zone, so it does
                        // not show a zone that was never saved.
                        accountDisplay.timezone = sessionManager.timeZone
                    } finally {
                        accountDisplay.isLoading = false
                    }
                }
            }
        }
    }

    private fun logout() {
        // The device is unregistered before the logout coroutine starts. The loading flag set
        // below is not cleared here.
        registry.unregisterDevice(this)
        launch {
            accountDisplay.isLoading = true
            sessionManager.logout(portal, router, errorDisplay)
        }
    }

    private fun onBillingSummary(summary: Billing) {
        // Old detail rows are removed first, so a refresh does not stack them.
        multiRowInfoDisplay.removeDetails()
        accountDisplay.isLoading = false

        val activeSubscription = summary.activeSubscription
        if (activeSubscription != null) {
            // Cost per event is shown per 1000 events
            accountDisplay.setSubscriptionPlan(
                activeSubscription.plan?.name ?: "Demo",
                activeSubscription.plan?.price,
                activeSubscription.plan?.costPerEvent?.times(1000)
            )
            val planName = activeSubscription.plan?.name
            val overageEvents = calculateOverageEvents(
                activeSubscription.statistics?.billedEvents,
                activeSubscription.plan?.includedEvents
            )
            // A period is built only when both ends are present.
            val period = if (activeSubscription.startTime != null && activeSubscription.endTime != null)
                Pair(activeSubscription.startTime!!, activeSubscription.endTime!!) else null
            // The remaining-included value is included minus billed and, unlike overageEvents, can
            // be negative. For example, 1000 included with 1200 billed gives -200. It is null when
            // the plan has no included count.
            val info = AccountInfo(
                activeSubscription.statistics?.freeEvents,
                activeSubscription.statistics?.billedEvents,
                activeSubscription.statistics?.totalEvents,
                period,
                planName,
                activeSubscription.plan?.costPerEvent?.times(1000),
                activeSubscription.plan?.price,
                planName,
                activeSubscription.plan?.includedEvents,
                activeSubscription.plan?.includedEvents?.minus(activeSubscription.statistics?.billedEvents ?: 0L),
                overageEvents,
                calculateOverageCost(overageEvents, activeSubscription.plan?.costPerEvent)
            )
            multiRowInfoDisplay.showAccountDetails(info)
        } else {
            // With no active subscription the plan is blanked, and the details stay cleared.
            accountDisplay.setSubscriptionPlan("", null, null)
        }
    }

    private fun onError(e: Throwable) {
        errorDisplay.handleError(e)
        accountDisplay.isLoading = false
    }

    private fun showBillingSummary() {
        launch {
            try {
                val billingSummary = portal.getBillingAsync()
                onBillingSummary(billingSummary)

                // Billing is shown before the balance, so a balance failure is reported without
                // discarding the billing details. Non-DSP users skip the balance request.
                sessionManager.currentClient?.let {
                    if (it.isDspUser.not()) return@let
                    try {
                        val balance = portal.getAccountBalance(AccountBalance.SubAccount.DSP)
                        multiRowInfoDisplay.showAccountBalance(balance)
                    } catch (e: Exception) {
                        // Cancellation is normal coroutine teardown, so it is not shown as an
                        // error.
                        if (e !is CancellationException) {
                            onError(e)
                        }
                    }
                }

            } catch (e: Exception) {
                if (e !is CancellationException) {
                    onError(e)
                }
            }
        }
    }

    /**
     * This is also bound to pull-to-refresh. The loading flag is cleared right away for
     * non-owners; otherwise the billing path clears it.
     */
    fun fetchData() {
        accountDisplay.isLoading = true
        val currentProfile = sessionManager.currentProfile
        // A missing profile shows empty names and a "?" email.
        val firstName = currentProfile?.firstName ?: ""
        val lastName = currentProfile?.lastName ?: ""
        accountDisplay.setAccountName(firstName, lastName)
        accountDisplay.setAccountEmail(currentProfile?.email ?: "?")

        if (currentProfile?.isMultiAccount == true) {
            accountDisplay.showClientSelector(true)
            accountDisplay.setCurrentClientName(sessionManager.currentClient?.name ?: "?")
        } else {
            accountDisplay.showClientSelector(false)
        }

        // Only the owner of the current client sees subscription info and triggers the billing
        // request.
        if (sessionManager.isCurrentClientOwnedByMe) {
            accountDisplay.showSubscriptionInfo(true)
            showBillingSummary()
        } else {
            accountDisplay.showSubscriptionInfo(false)
            accountDisplay.isLoading = false
        }
    }

    fun init() {
        // The panes are cleared before fetching, so stale details are not visible while loading.
        multiRowInfoDisplay.showAccountDetails(null)
        accountDisplay.setSubscriptionPlan("", null, null)
        fetchData()
    }

    fun resume() {
        // The shown time zone is refreshed from the session on each resume, not in fetchData.
        accountDisplay.timezone = sessionManager.timeZone
    }
}
