/*
 * Sets up app-wide services once at startup: it publishes its locator for ApplicationInjected
 * lookups, initializes date-time support, runs storage migrations, and configures feature toggles,
 * logging, default timezones, icon fonts, screen tracking, the widget registry and notification
 * channels. The order of steps in onCreate matters, because the global locator and context are set
 * before any service is resolved, and migrations run before toggles and timezone defaults read
 * storage. Services come from the locator through NeedleLocator.LazyCachedValue delegates.
 * Tracking-toggle changes come back through onTrackingFlagChanged, which switches error reporting
 * and stats reporting together.
 */
package com.dorvivia.overview.baseComponents

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.support.multidex.MultiDexApplication
import com.beltenex.common.toggle.ToggleObserver
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.Injected
import com.beltenex.needle.NeedleLocator
import com.joanzapata.iconify.Iconify
import com.joanzapata.iconify.fonts.FontAwesomeModule
import com.joanzapata.iconify.fonts.IoniconsModule
import com.dorvivia.overview.BaseComponent
import com.dorvivia.overview.Configuration
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.detail.DetailActivity
import com.dorvivia.overview.activities.detail.image.ImageActivity
import com.dorvivia.overview.activities.freshdesk.SupportActivity
import com.dorvivia.overview.activities.home.HomeActivity
import com.dorvivia.overview.activities.login.LoginActivity
import com.dorvivia.overview.activities.multiAccount.MultiAccountActivity
import com.dorvivia.overview.activities.report.ReportActivity
import com.dorvivia.overview.activities.survey.SurveyActivity
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.backend.toggles.tracking.TrackingToggleFlagChangeListener
import com.dorvivia.overview.backend.toggles.tracking.TrackingToggleObserver
import com.dorvivia.overview.client.portal.gson.GsonProvider
import com.dorvivia.overview.client.portal.gson.createGsonBuilder
import com.dorvivia.overview.core.ErrorReporting
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.customizable.customization.CustomizationActivity
import com.dorvivia.overview.customizable.store.WidgetRegister
import com.dorvivia.overview.notifications.registry.NotificationsRegistry
import com.dorvivia.overview.reporting.ErrorReportingTree
import com.dorvivia.overview.sharedUi.DorviviaIconsModule
import com.dorvivia.overview.storage.AppStorage
import com.dorvivia.overview.storage.StorageMigrations
import com.jakewharton.threetenabp.AndroidThreeTen
import timber.log.Timber

/**
 * Application class is a controlled scope, which lives throughout
 * a whole lifecycle of the app.
 */
abstract class BaseApplication : MultiDexApplication(), Injected,
    TrackingToggleFlagChangeListener {

    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)
    private val errors: ErrorReporting by NeedleLocator.LazyCachedValue(this, ErrorReporting::class.java)
    private val sessionManager: SessionManager by NeedleLocator.LazyCachedValue(this, SessionManager::class.java)
    private val toggleObserver: ToggleObserver by NeedleLocator.LazyCachedValue(this, ToggleObserver::class.java)
    private val trackingToggle: TrackingToggleObserver by NeedleLocator.LazyCachedValue(this, TrackingToggleObserver::class.java)
    private val notificationRegister: NotificationsRegistry by NeedleLocator.LazyCachedValue(this, NotificationsRegistry::class.java)
    private val config: Configuration by NeedleLocator.LazyCachedValue(this, Configuration::class.java)

    /**
     * Registers three icon font modules with Iconify, so views can render icons from any of them.
     */
    private fun iconify() {
        Iconify.with(IoniconsModule())
        Iconify.with(FontAwesomeModule())
        Iconify.with(DorviviaIconsModule())
    }

    /**
     * First initializes the toggle client with the configured key. Then, only when both a current
     * profile id and a client id exist, it passes them to the toggle client together with the
     * stored feature list. With no stored features, an empty list is sent; if either id is null,
     * the identity update is skipped.
     */
    private fun initLdToggle() {
        toggleObserver.init(this, config.launchDarklyApiKey)

        val accountId = sessionManager.currentProfile?.id
        val clientId = sessionManager.currentClientId
        if (accountId != null && clientId != null) {
            val currentClient = clientId

            toggleObserver.updateIdentity(
                accountId,
                currentClient,
                sessionManager.storage.features?.features ?: listOf()
            )
        }
        // Started after the toggle observer has been initialized.
        trackingToggle.init(this)
    }

    private fun observerLifecycle() {
        // Of these callbacks, only onActivityResumed does any work; the rest are left empty.
        registerActivityLifecycleCallbacks(object: Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity?) {
            }

            override fun onActivityResumed(activity: Activity) {
                onActivityResumedCallback(activity)
            }

            override fun onActivityStarted(activity: Activity?) {
            }

            override fun onActivityDestroyed(activity: Activity?) {
            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
            }

            override fun onActivityStopped(activity: Activity?) {
            }

            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            }

        })
    }

    /**
     * Tells stats which screen is shown each time a known activity resumes. The when has no else
     * branch, so any other activity is not reported. Branches are checked in order, and the first
     * matching type wins for subclasses.
     */
    private fun onActivityResumedCallback(activity: Activity) {
        when (activity) {
            is DetailActivity -> {
                stats.setCurrentScreen(activity, StatsReporter.Screen.Detail)
            }
            is ImageActivity -> {
                stats.setCurrentScreen(activity, StatsReporter.Screen.Image)
            }
            is SupportActivity -> {
                stats.setCurrentScreen(activity, StatsReporter.Screen.Support)
            }
            is HomeActivity -> {
                stats.setCurrentScreen(activity, StatsReporter.Screen.Home)
            }
            is LoginActivity -> {
                stats.setCurrentScreen(activity, StatsReporter.Screen.Login)
            }
            is MultiAccountActivity -> {
                stats.setCurrentScreen(activity, StatsReporter.Screen.MultiAccount)
            }
            is ReportActivity -> {
                stats.setCurrentScreen(activity, StatsReporter.Screen.Report)
            }
            is SurveyActivity -> {
                stats.setCurrentScreen(activity, StatsReporter.Screen.Survey)
            }
            is CustomizationActivity -> {
                stats.setCurrentScreen(activity, StatsReporter.Screen.DashboardWidgetCustomization)
            }
        }
    }

    /**
     * Parses the bundled timezone JSON on every launch, but stores it only when storage has no
     * list yet, so an existing stored list is never replaced. The use block closes the reader even
     * if parsing throws.
     */
    private fun timeZonesFromResources() {
        val stream = applicationContext.resources
            .openRawResource(R.raw.default_timezones)

        val timezones = stream.reader().use { reader ->
            GsonProvider.gson
                .fromJson(
                    reader,
                    AppStorage.StoredTimezones::class.java
                )
        }
        val storage = locator[AppStorage::class.java]
        if (storage.storedTimezoneList == null) {
            storage.storedTimezoneList = timezones
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Must come first, so that ApplicationInjected components created afterwards can resolve
        // their services through this locator.
        ApplicationInjected.globalLocator = locator

        appComponent.setContext(applicationContext)
        // Loads ThreeTenABP's timezone rules, which must happen before any java.time-style date
        // code runs.
        AndroidThreeTen.init(this)

        val storage = locator.get(AppStorage::class.java)
        // Migrates stored data before initLdToggle and timeZonesFromResources read from storage.
        StorageMigrations(
            storage
        ).migrateStorage()

        initLdToggle()
        // Plants a Timber tree that routes log calls to error reporting.
        Timber.plant(
            ErrorReportingTree(
                errors
            )
        )

        timeZonesFromResources()

        iconify()

        observerLifecycle()

        // Gives WidgetRegister the app's Gson builder so it can set up widget serialization.
        WidgetRegister.init(createGsonBuilder())

        // Notification channels are created at startup so they exist before any notification is
        // posted.
        notificationRegister.setupNotificationsChannels()
    }

    /**
     * Applies one tracking flag to both error reporting and stats reporting, so the two are always
     * enabled or disabled together.
     */
    override fun onTrackingFlagChanged(track: Boolean) {
        Timber.d("Updating reporting flag to: $track")
        errors.reportingEnabled = track
        stats.reportingEnabled = track
    }

    /**
     * Supplied by the concrete application subclass; onCreate passes it the application context.
     */
    abstract val appComponent: BaseComponent
    abstract override val locator: NeedleLocator
}
