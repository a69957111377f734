package com.dorvivia.overview.activities.login

import android.os.Build
import android.util.Log
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.Configuration
import com.dorvivia.overview.R
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.client.RetrofitServiceBuilder
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.client.portal.DorviviaPortalEndpoint
import com.dorvivia.overview.client.portal.DorviviaPortalImpl
import com.dorvivia.overview.client.portal.gson.GsonProvider
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.model.profile.AccessTokenRequest
import com.dorvivia.overview.model.profile.Billing
import com.dorvivia.overview.model.profile.Client
import com.dorvivia.overview.model.profile.FeaturesResource
import com.dorvivia.overview.model.profile.IntegrationTokenRequest
import com.dorvivia.overview.model.profile.Profile
import com.dorvivia.overview.model.profile.SessionRequest
import com.dorvivia.overview.notifications.registry.NotificationsRegistry
import com.dorvivia.overview.storage.AppStorage

/**
 * The contract is delegated to the activity, so loginDisplay, errorDisplay, router,
 * activityDisplay and launch all resolve to the activity's implementations.
 */
class LoginController(activity: LoginControllerContract) :
    LoginControllerContract by activity, ApplicationInjected {

    /**
     * Each dependency is looked up through NeedleLocator on first access and then cached.
     */
    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)
    private val storage: AppStorage by NeedleLocator.LazyCachedValue(this, AppStorage::class.java)
    private val portal: DorviviaPortal by NeedleLocator.LazyCachedValue(this, DorviviaPortal::class.java)
    private val sessionManager: SessionManager by NeedleLocator.LazyCachedValue(this, SessionManager::class.java)
    private val config: Configuration by NeedleLocator.LazyCachedValue(this, Configuration::class.java)
    private val notificationRegistry: NotificationsRegistry by NeedleLocator.LazyCachedValue(this, NotificationsRegistry::class.java)
    /**
     * Sent as the access name when requesting an access key, and falls back to "unknown" when the
     * device model is null.
     */
    private val accessName = Build.MODEL ?: "unknown"

    init {
        // The lambda reads username, password and mfa at click time, so it uses whatever the
        // fields hold at that moment.
        loginDisplay.onLoginClick = { logIn(loginDisplay.username, loginDisplay.password, loginDisplay.mfa) }
        loginDisplay.onLoginAsGuestClick = { logInAsGuest() }
        loginDisplay.onSignUpClick = { router.goToRegisterPage() }
        loginDisplay.onCopyrightClick = { router.goToCompanyWebPage() }
        loginDisplay.onSwitchClient = { profile: Profile, client: Client ->
            switchClient(profile, client)
            Log.i("LOGINCONTROLLER", "client switched")
        }

    }

    /**
     * Builds a portal on the UNAUTHENTICATED HTTP client, used for the calls made before a session
     * token exists: MFA state, integration token and session exchange.
     */
    private fun buildUnauthenticatedDorviviaPortal(): DorviviaPortal {
        val retrofitServiceBuilder = RetrofitServiceBuilder(
            config.portalEndpoint, sessionManager, GsonProvider.gson, reportPreferencesProvider = sessionManager
        )
        val service = retrofitServiceBuilder.build(
            config.portalEndpoint,
            DorviviaPortalEndpoint::class.java,
            RetrofitServiceBuilder.UsedHttpClient.UNAUTHENTICATED
        )
        return DorviviaPortalImpl(service, sessionManager)
    }

    /**
     * Built once, on the first login attempt.
     */
    private val unauthenticatedPortal by lazy { buildUnauthenticatedDorviviaPortal() }

    private fun onLoginResult(
        login: String,
        profile: Profile,
        billingPlan: Billing.Subscription.Plan,
        client: Client? = null,
        features: FeaturesResource?
    ) {

        // switchClient passes an empty login, so switching clients never overwrites the stored
        // last login.
        if (login.isNotEmpty()) storage.lastLogin = login
        // When no client is given, as on a fresh login, the profile's default client is opened.
        sessionManager.openClient(profile, client ?: profile.defaultClient, billingPlan, features)
        sessionManager.resetReportCriteria()
        when {
            // With a bad plan, multi-account users can pick another account, which comes back
            // through onSwitchClient. Other users get an error and their session is wiped. The
            // event is reported in both cases.
            !billingPlan.isOk() -> {
                if (profile.isMultiAccount) {
                    loginDisplay.showAccountSelectionDialog(profile)
                } else {
                    loginDisplay.showContent()
                    errorDisplay.showErrorMessage(R.string.error_no_plan)
                    sessionManager.cleanUserSession()

                }
                stats.reportEvent("login_planNotOk")
            }
            else -> {
                stats.reportEvent("login_succeed")
                // Only the first membership's client is checked. If it has AGENCY_VIEW, the
                // session is cleared and the user stays on the login screen.
                val agencyFeatures = profile.memberships.firstOrNull()?.client?.features

                when {
                    agencyFeatures != null && Client.Feature.AGENCY_VIEW in agencyFeatures -> {
                        sessionManager.cleanUserSession()
                        errorDisplay.showErrorMessage(R.string.error_agency_client)
                    }
                    else -> {
                        router.goHome()
                        activityDisplay.finish()
                    }
                }
            }
        }

    }

    private fun switchClient(profile: Profile, client: Client) {

        // finally re-enables the form on success, on error, and when the response has no plan. A
        // null plan skips onLoginResult entirely.
        launch {
            try {
                loginDisplay.showLoading()
                sessionManager.updateClient(client)
                val response = portal.getStartupDataAsync()
                response.plan?.let { onLoginResult("", profile, it, client, response.features) }
            } catch (ex: Exception) {
                errorDisplay.handleError(ex)
            } finally {
                enableForm()
            }
        }

    }


    fun clearFcmTokens() {
        notificationRegistry.unregisterDevice(this)
    }

    fun enableForm() {
        loginDisplay.showContent()
    }

    fun logIn(login: String, password: String, mfa: String?) {

        // Validation runs before any network call. Username is checked first, so at most one field
        // error is shown.
        when {
            login.isEmpty() -> {
                loginDisplay.showUsernameError()
                return
            }
            password.isEmpty() -> {
                loginDisplay.showPasswordError()
                return
            }
        }


        launch {
            try {
                loginDisplay.showLoading()
                val mfaState = unauthenticatedPortal.getMfaStateAsync(login)
                // When MFA is active and no code was entered, this throws MfaRequiredException.
                // The catch below turns it into the MFA prompt rather than a generic error.
                if (mfaState.mfaActive && mfa.isNullOrBlank()) {
                    throw MfaRequiredException()
                }

                val integrationTokenResponse =
                    if (mfaState.mfaActive) unauthenticatedPortal.getIntegrationTokenAsync(
                        IntegrationTokenRequest(
                            login,
                            password,
                            mfa
                        )
                    )
                    else unauthenticatedPortal.getIntegrationTokenAsync(
                        IntegrationTokenRequest(
                            login,
                            password
                        )
                    )

                // The integration token is stored before getAccessTokenAsync, which goes through
                // the injected portal rather than the unauthenticated one.
                sessionManager.updateToken(integrationTokenResponse.token)

                val accessTokenResponse = portal.getAccessTokenAsync(
                    AccessTokenRequest(accessName, config.clientId, password)
                )

                sessionManager.updateAccessKey(accessTokenResponse.accessKey, accessTokenResponse.id)
                // The access key and id are stored and the current session is invalidated. A new
                // session is then requested with that id and key, and its token replaces the
                // integration token.
                portal.invalidateSessionAsync()

                val sessionResponse = unauthenticatedPortal.getSessionAsync(
                    SessionRequest(
                        accessId = accessTokenResponse.id,
                        accessKey = accessTokenResponse.accessKey
                    )
                )

                sessionManager.updateToken(sessionResponse.token)

                // If the startup data has no plan, onLoginResult is skipped and the form is simply
                // re-enabled.
                portal.getStartupDataAsync().run {
                    plan?.let {
                        onLoginResult(
                            login = login,
                            profile = user,
                            billingPlan = it,
                            features = features
                        )
                    }
                }

            } catch (ex: MfaRequiredException) {
                // The password is kept, so the user only has to enter the MFA code.
                loginDisplay.apply {
                    switchToMfaField()
                    this.mfa = ""
                    showMfaError()
                }
            } catch (ex: Exception) {
                // Any other failure clears the password and MFA fields, wipes any tokens stored
                // earlier in this attempt, and returns to the standard field.
                loginDisplay.apply {
                    this.mfa = ""
                    this.password = ""
                }
                sessionManager.cleanUserSession()
                loginDisplay.switchToStandardField()
                errorDisplay.handleError(ex)
            } finally {
                enableForm()
            }
        }
    }


    fun logInAsGuest() {
        // Uses the configured guest credentials with no MFA code. If the portal reports MFA active
        // for that login, the MFA prompt appears instead.
        logIn(config.guestLogin, config.guestPassword, null)
    }

    fun setUsernameToLastOne() {
        // The guest login is never prefilled, and a null last login leaves the form untouched.
        // Otherwise focus moves straight to the password field.
        storage.lastLogin?.takeIf { it != config.guestLogin }
            ?.let {
                loginDisplay.apply {
                    username = it
                    setFocusOnPasswordField()
                }

            }
    }

}
