/*
 * Holds the signed-in session in AppStorage and serves it to the auth and report-preference
 * contracts it extends, so every getter reads storage afresh rather than caching. openClient
 * stores profile, client, features and plan, then updates stats, the widget list and the toggle
 * identity. cleanUserSession clears the stored credentials and profile data and the toggle
 * identity. logout calls the portal and then always clears the session and routes to login.
 * Timezone, today and membership role are worked out from the stored profile and client on each
 * read.
 */
package com.dorvivia.overview.backend

import com.beltenex.common.toggle.ToggleObserver
import com.beltenex.common.framework.ErrorDisplay
import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.client.interceptors.ApiChannelHeaderGenerator
import com.dorvivia.overview.client.interceptors.AuthenticationHelper
import com.dorvivia.overview.client.portal.UserReportPreferencesProvider
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.core.ErrorReporting
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.model.NoNetworkException
import com.dorvivia.overview.model.profile.Billing
import com.dorvivia.overview.model.profile.Client
import com.dorvivia.overview.model.profile.FeaturesResource
import com.dorvivia.overview.model.profile.Profile
import com.dorvivia.overview.model.profile.ProfilePreferences
import com.dorvivia.overview.storage.AppStorage
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import timber.log.Timber

interface SessionManager : UserReportPreferencesProvider, AuthenticationHelper {

    val storage: AppStorage
    /**
     * This reads from storage, so it shows the last updatePlan or cleanUserSession.
     */
    val plan: Billing.Subscription.Plan? get() = storage.plan
    val stats: StatsReporter
    val error: ErrorReporting
    val randomTokenProvider: ApiChannelHeaderGenerator

    val toggleObserver: ToggleObserver

    /**
     * This falls back to the default when the preferences or their report section are absent.
     */
    override val conversionTimeMode: ProfilePreferences.ReportPreferences.ConversionRegistrationTime
        get() =
            storage.profilePreferences?.reportPreference?.conversionRegistrationTime
                ?: AppStorage.Defaults.DEFAULT_CONVERSION_TIME_MODE

    override fun updateToken(token: String) {
        storage.token = token
    }

    /**
     * The widget list and global criteria are not touched here, so they outlive the session.
     */
    override fun cleanUserSession() {
        storage.accessKey = null
        storage.accessId = null
        storage.token = null
        storage.storedProfile = null
        storage.storedClient = null
        storage.profilePreferences = null
        storage.plan = null
        storage.features = null
        toggleObserver.clearIdentity()
    }

    override val authToken: String?
        get() = storage.token

    override val accessKey: String?
        get() = storage.accessKey

    override val accessId: String?
        get() = storage.accessId

    fun updateAccessKey(accessKey: String, accessId: String) {
        storage.accessKey = accessKey
        storage.accessId = accessId
    }

    // Failures other than a missing network are ignored; the session is cleared in any case.
    suspend fun logout(portal: DorviviaPortal, ri: RouterInterface, display: ErrorDisplay) {
        try {
            // A missing accessId still makes the call, with an empty string.
            portal.invalidateAccessAsync(storage.accessId ?: "")
        } catch (e: NoNetworkException) {
            display.handleError(e)
        } catch (e: Throwable) {
        } finally {
            // This runs after success or any caught failure, so the user always ends on the login
            // screen with no stored credentials.
            cleanUserSession()
            ri.goToLogin()
            ri.finishActivity()
        }
    }

    override var timeZone: ZoneId
        get() = currentProfile?.timezone ?: AppStorage.Defaults.DEFAULT_ZONE_ID
        set(value) {
            // With no stored profile the setter does nothing, and the getter keeps returning the
            // default zone.
            storage.storedProfile = storage.storedProfile?.copy(timezone = value)
        }

    override val currentProfile: Profile?
        get() = storage.storedProfile

    fun updateClient(client: Client) {
        storage.storedClient = client
    }

    override val currentClient: Client?
        get() = storage.storedClient

    val currentClientId: String? get() = currentClient?.id

    val currentClientRole: Profile.MembershipRole? get() = currentMembership?.role

    /**
     * Yields null when there is no profile, no membership list, or no membership for the current
     * client.
     */
    val currentMembership: Profile.Membership? get() = currentProfile?.memberships?.firstOrNull { it.client.id == currentClientId }

    /**
     * This is false when there is no membership, since a null role never equals OWNER.
     */
    val isCurrentClientOwnedByMe: Boolean get() = currentClientRole == Profile.MembershipRole.OWNER

    fun openClient(
            profile: Profile,
            client: Client,
            plan: Billing.Subscription.Plan? = null,
            features: FeaturesResource? = null
    ) {
        // Features are written even when null, which drops those of the previously opened client.
        storage.storedProfile = profile
        storage.storedClient = client
        storage.features = features

        updatePlan(plan)
        stats.setUser(profile, client)
        // This must follow storing the client, because currentClientId reads it back from storage.
        cleanWidgetConfigurationListAfterLogin(currentClientId)
        toggleObserver.updateIdentity(profile.id, client.id, features?.features.orEmpty())
    }

    fun updatePlan(plan: Billing.Subscription.Plan?) {
        storage.plan = plan
        // A null plan is reported as "UNKNOWN".
        stats.setPlan(storage.plan?.name ?: "UNKNOWN")
    }

    // Drops single-campaign filters of widgets that belong to another client.
    fun cleanWidgetConfigurationListAfterLogin(clientId: String?) {
        val storedList = storage.widgetList
        val storedWidgets = storedList.widgets
        val cleanList = storedWidgets.map { storedWidgetConfiguration ->
            if (storedWidgetConfiguration.singleCampaign != null && storedWidgetConfiguration.clientId != clientId) {
                Timber.w("Cleaning widget filter ${storedWidgetConfiguration.singleCampaign.name}")
                storedWidgetConfiguration.copy(
                        singleCampaign = null
                )
            } else {
                storedWidgetConfiguration
            }
        }
        storage.widgetList = storedList.copy(widgets = cleanList)
    }

    /**
     * The date follows the profile's zone, so near midnight it can differ from the device's date.
     */
    override val today: LocalDate get() = ZonedDateTime.now(timeZone).toLocalDate()

    fun resetReportCriteria() {
        storage.globalCriteria = AppStorage.Defaults.INITIAL_GLOBAL_CRITERIA
    }
}
