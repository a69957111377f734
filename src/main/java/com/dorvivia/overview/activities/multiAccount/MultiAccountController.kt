package com.dorvivia.overview.activities.multiAccount

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.R
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.model.profile.Client
import com.dorvivia.overview.model.profile.Profile

/**
 * Shows the signed-in profile, its memberships and the members of the current client's group, and
 * switches to the client picked in the list.
 */
class MultiAccountController(contract: MultiAccountControllerContract) :
        MultiAccountControllerContract by contract, ApplicationInjected {

    private val sessionManager: SessionManager by NeedleLocator.LazyCachedValue(this, SessionManager::class.java)
    private val portal: DorviviaPortal by NeedleLocator.LazyCachedValue(this, DorviviaPortal::class.java)

    init {
        userAccountsDisplay.onAccountItemClick = { _, _, membership -> switchClient(membership) }
    }

    fun showUserAccounts() {
        // Without a stored profile there is nobody signed in.
        val profile = sessionManager.currentProfile ?: return router.goToLogin()
        userAccountsDisplay.nameText = profile.screenName
        userAccountsDisplay.emailText = profile.email
        userAccountsDisplay.memberships = profile.memberships
        selectCurrentClient()
        showProfileMembers()
    }

    /**
     * The display drops memberships whose client has no name, so the position is looked up in its
     * own list.
     */
    private fun selectCurrentClient() {
        val position = userAccountsDisplay.memberships.indexOfFirst { it.client.id == sessionManager.currentClientId }
        if (position != -1) {
            userAccountsDisplay.membershipsSelectedItemPosition = position
        }
    }

    private fun showProfileMembers() {
        launch {
            try {
                userAccountsDisplay.profileMembers = portal.getMembersAsync()
            } catch (e: Throwable) {
                userAccountsDisplay.profileMembers = null
                errorDisplay.handleError(e)
            }
        }
    }

    /**
     * The list also reports the selection it starts with, so picking the current client does
     * nothing. The new client is kept only when its plan is in order; otherwise the previous one
     * comes back.
     */
    private fun switchClient(membership: Profile.Membership) {
        val previous = sessionManager.currentClient
        val client = membership.client
        if (client.id == previous?.id) return

        launch {
            // Requests carry the stored client, so it is stored before the startup data is read.
            sessionManager.updateClient(client)
            try {
                val startupData = portal.getStartupDataAsync()
                val plan = startupData.plan
                if (plan != null && !plan.isOk()) {
                    restoreClient(previous)
                    errorDisplay.showErrorMessage(R.string.error_no_plan)
                } else {
                    sessionManager.openClient(startupData.user, client, plan, startupData.features)
                    // Report criteria may hold filters of the previous client.
                    sessionManager.resetReportCriteria()
                    showUserAccounts()
                }
            } catch (e: Throwable) {
                restoreClient(previous)
                errorDisplay.handleError(e)
            }
        }
    }

    private fun restoreClient(previous: Client?) {
        previous?.let { sessionManager.updateClient(it) }
        selectCurrentClient()
    }
}
