/*
 * Registers one provider per type the app asks its NeedleLocator for, binding interfaces such as
 * StatsReporter or Groupings to concrete classes. SingletonProvider entries build their object on
 * the first request and hand out that same object after that, while plain Provider entries run
 * provide() on every request. Providers that need other types record them with storeDependency()
 * in init and read them through LocatorBasedProperty, which resolves them through the asking
 * locator only while provide() runs. setContext() has to come before the first request for Context
 * or Configuration.
 */
package com.dorvivia.overview

import android.content.Context
import com.beltenex.common.surveys.SurveyTrigger
import com.beltenex.common.toggle.ToggleObserver
import com.beltenex.common.toggle.Toggles
import com.beltenex.needle.Component
import com.beltenex.needle.NeedleLocator
import com.beltenex.needle.Provider
import com.beltenex.needle.SingletonProvider
import com.dorvivia.overview.activities.detail.actions.BiddableActions
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.backend.groupings.AssetJsonReader
import com.dorvivia.overview.backend.groupings.AvailableGroupByFilter
import com.dorvivia.overview.backend.groupings.GroupingsProvider
import com.dorvivia.overview.backend.toggles.LaunchDarklyBusinessToggles
import com.dorvivia.overview.backend.toggles.tracking.GdprToggleObserver
import com.dorvivia.overview.backend.toggles.tracking.TrackingToggleObserver
import com.dorvivia.overview.client.RetrofitServiceBuilder
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.client.portal.gson.GsonProvider
import com.dorvivia.overview.client.survey.Surveys
import com.dorvivia.overview.core.ErrorReporting
import com.dorvivia.overview.core.Groupings
import com.dorvivia.overview.core.Settings
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.core.UserPresets
import com.dorvivia.overview.notifications.api.NotificationsApi
import com.dorvivia.overview.notifications.registry.DorviviaNotificationsRegistry
import com.dorvivia.overview.notifications.registry.NotificationsRegistry
import com.dorvivia.overview.notifications.service.Navigator
import com.dorvivia.overview.reporting.CrashlyticsErrorReporting
import com.dorvivia.overview.reporting.FirebaseStatsReporter
import com.dorvivia.overview.reporting.FirebaseSurveyTrigger
import com.dorvivia.overview.storage.AppStorage
import com.dorvivia.overview.storage.CriteriaVault
import com.google.gson.Gson

/**
 * The application's dependency graph: every type the program asks its locator for.
 */
class BaseComponent : Component {

    /**
     * Lateinit, so a request for Context before setContext() throws
     * UninitializedPropertyAccessException instead of returning null.
     */
    private lateinit var context: Context

    /**
     * The application context, handed out to whoever asks the locator for a Context.
     */
    fun setContext(context: Context) {
        this.context = context
    }

    override fun register(builder: NeedleLocator.Builder) {
        // A plain Provider reads the field on each request, so a later setContext() changes what
        // later requests get.
        builder.add(Context::class.java, object : Provider<Context>() {
            override fun provide() = context
        })
        builder.add(Gson::class.java, object : Provider<Gson>() {
            override fun provide() = GsonProvider.gson
        })
        // Built once, so values read from the context's resources stay as they were at the first
        // request.
        builder.add(Configuration::class.java, object : SingletonProvider<Configuration>() {
            init {
                storeDependency(Context::class.java)
            }
            // Read inside create(), which runs within provide(); reading it anywhere else throws
            // NeedleException because the provider has no locator yet.
            val context by LocatorBasedProperty(Context::class.java)

            override fun create() = Configuration(context)
        })
        // Only creates the Toggles instance; init() with the application and API key is left to
        // whoever first uses it.
        builder.add(ToggleObserver::class.java, object : SingletonProvider<ToggleObserver>() {
            override fun create() = Toggles()
        })
        builder.add(AppStorage::class.java, StorageProvider())
        builder.add(Settings::class.java, SettingsProvider())
        builder.add(UserPresets::class.java, UserPresetsCacheProvider())
        builder.add(StatsReporter::class.java, FirebaseStatsReporter.SelfProvider())
        builder.add(ErrorReporting::class.java, object : SingletonProvider<ErrorReporting>() {
            override fun create() = CrashlyticsErrorReporting()
        })
        builder.add(SessionManager::class.java, SessionManagerProvider())
        builder.add(RetrofitServiceBuilder::class.java, RetrofitServiceBuilderProvider())
        builder.add(DorviviaPortal::class.java, DorviviaPortalProvider())
        builder.add(NotificationsApi::class.java, NotificationsApiProvider())
        builder.add(Navigator::class.java, NotificationsNavigatorProvider())
        builder.add(Surveys::class.java, SurveysProvider())
        builder.add(SurveyTrigger::class.java, FirebaseSurveyTrigger.SelfProvider())
        builder.add(LaunchDarklyBusinessToggles::class.java, LaunchDarklyBusinessToggles.SelfNeedleProvider())
        builder.add(TrackingToggleObserver::class.java, GdprToggleObserver.SelfNeedleProvider())
        // Groupings is bound to GroupingsProvider, which here is the product class, not a Needle
        // Provider.
        builder.add(Groupings::class.java, object : SingletonProvider<Groupings>() {
            init {
                storeDependency(SessionManager::class.java)
                storeDependency(UserPresets::class.java)
            }
            val sessionManager by LocatorBasedProperty(SessionManager::class.java)
            val userPresets by LocatorBasedProperty(UserPresets::class.java)

            // The session manager and user presets are resolved only when create() runs on the
            // first request, and the filter with its AssetJsonReader is built once along with it.
            override fun create() = GroupingsProvider(sessionManager, userPresets, AvailableGroupByFilter(AssetJsonReader()))
        })
        builder.add(NotificationsRegistry::class.java, object : SingletonProvider<NotificationsRegistry>() {
            override fun create() = DorviviaNotificationsRegistry()
        })
        // Shares the UserPresets instance the locator hands out at the time of the first
        // CriteriaVault request.
        builder.add(CriteriaVault::class.java, object : SingletonProvider<CriteriaVault>() {
            init {
                storeDependency(UserPresets::class.java)
            }
            val userPresets by LocatorBasedProperty(UserPresets::class.java)

            override fun create() = CriteriaVault(userPresets)
        })
        // Not a singleton: every request for BiddableActions builds a new one around the portal
        // the locator returns at that moment.
        builder.add(BiddableActions::class.java, object : Provider<BiddableActions>() {
            init {
                storeDependency(DorviviaPortal::class.java)
            }
            val portal by LocatorBasedProperty(DorviviaPortal::class.java)

            override fun provide() = BiddableActions(portal)
        })
    }
}
