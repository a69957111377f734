/*
 * Persists the app's settings, session values and per-client report configuration in Android
 * SharedPreferences as JSON. Every property is delegated to a SafeCachedProperty or
 * UnsafeCachedProperty from GsonSharedPreferences. Each delegate receives this object, which gives
 * it both sharedPreferences and gson, along with the reflected type Gson needs to rebuild the
 * value. Per-client settings are maps from a String key to a list. Because each is a read-only
 * Map, changing one client's entry means assigning a whole new map to the property.
 */
package com.dorvivia.overview.storage

import android.content.SharedPreferences
import com.beltenex.common.storage.GsonSharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvivia.overview.client.portal.gson.GsonProvider
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.GlobalCriteria
import com.dorvivia.overview.model.profile.Billing
import com.dorvivia.overview.model.profile.Bookmark
import com.dorvivia.overview.model.profile.Client
import com.dorvivia.overview.model.profile.FeaturesResource
import com.dorvivia.overview.model.profile.Profile
import com.dorvivia.overview.model.profile.ProfilePreferences
import com.dorvivia.overview.model.profile.RecentReport
import com.dorvivia.overview.model.reports.CustomConversionsConfig
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.widget.WidgetConfigurationList
import org.threeten.bp.LocalDateTime
import java.util.ArrayList

/**
 * Implements AppStorage by overriding every member as a delegated property. The class keeps no
 * state besides the preferences it is given and its Gson instance.
 */
class SharedPreferencesStorage(override val sharedPreferences: SharedPreferences) : AppStorage, GsonSharedPreferences {

    /**
     * Declared before the delegates, so it is already set when their constructors receive this.
     */
    override val gson: Gson = GsonProvider.gson

    // Properties with a default fall back to it; the others are nullable.
    override var visibleColumnsToClientMap: Map<String, List<Column>> by GsonSharedPreferences.SafeCachedProperty(
            this, object : TypeToken<Map<String, MutableList<Column>>>() {}.type, emptyMap())
    /**
     * Unlike the neighbouring maps, both the property and its TypeToken name ArrayList, so callers
     * get a mutable list type for each client's full column order.
     */
    override var allColumnsWithUserOrderClientMap: Map<String, ArrayList<Column>> by GsonSharedPreferences.SafeCachedProperty(
            this, object : TypeToken<Map<String, ArrayList<Column>>>() {}.type, emptyMap())
    override var dashboardColumnsToClientMap: Map<String, List<Column>> by GsonSharedPreferences.SafeCachedProperty(
            this, object : TypeToken<Map<String, MutableList<Column>>>() {}.type, emptyMap())
    override var dashboardChartColumnsToClientMap: Map<String, List<Column>> by GsonSharedPreferences.SafeCachedProperty(
            this, object : TypeToken<Map<String, MutableList<Column>>>() {}.type, emptyMap())
    override var customConversionConfigToClientMap: Map<String, List<CustomConversionsConfig>> by GsonSharedPreferences.SafeCachedProperty(
            this, object : TypeToken<Map<String, MutableList<CustomConversionsConfig>>>() {}.type, emptyMap())
    override var customVariablesConfigToClientmap: Map<String, List<CustomVariableResource>> by GsonSharedPreferences.SafeCachedProperty(
            this, object : TypeToken<Map<String, MutableList<CustomVariableResource>>>() {}.type, emptyMap())
    /**
     * Anonymous TypeToken subclasses keep the full generic type, such as a Map of String to a list
     * of RecentReport, which erasure would otherwise hide from Gson when it rebuilds the map.
     */
    override var recentToClientmap: Map<String, List<RecentReport>> by GsonSharedPreferences.SafeCachedProperty(
            this, object : TypeToken<Map<String, MutableList<RecentReport>>>() {}.type, emptyMap())
    override var bookmarksToClientmap: Map<String, List<Bookmark>> by GsonSharedPreferences.SafeCachedProperty(
            this, object : TypeToken<Map<String, MutableList<Bookmark>>>() {}.type, emptyMap())
    override var tagsToClientMap: Map<String, List<String>> by GsonSharedPreferences.SafeCachedProperty(
            this, object : TypeToken<Map<String, List<String>>>() {}.type, emptyMap())
    override var profilePreferences: ProfilePreferences? by GsonSharedPreferences.UnsafeCachedProperty(
            this, object : TypeToken<ProfilePreferences>() {}.type)
    override var plan: Billing.Subscription.Plan? by GsonSharedPreferences.UnsafeCachedProperty(
            this, object : TypeToken<Billing.Subscription.Plan>() {}.type)
    override var accessKey: String? by GsonSharedPreferences.UnsafeCachedProperty(
            this, object : TypeToken<String>() {}.type)
    override var accessId: String? by GsonSharedPreferences.UnsafeCachedProperty(
            this, object : TypeToken<String>() {}.type)
    override var storedProfile: Profile? by GsonSharedPreferences.UnsafeCachedProperty(
            this, object : TypeToken<Profile>() {}.type)
    override var storedClient: Client? by GsonSharedPreferences.UnsafeCachedProperty(
            this, object : TypeToken<Client>() {}.type)
    override var features: FeaturesResource? by GsonSharedPreferences.UnsafeCachedProperty(
            this, object : TypeToken<FeaturesResource>() {}.type)
    override var storedTimezoneList: AppStorage.StoredTimezones? by GsonSharedPreferences.UnsafeCachedProperty(
            this, object : TypeToken<AppStorage.StoredTimezones>() {}.type)
    override var columns: List<Column> by GsonSharedPreferences.SafeCachedProperty(
            this, object : TypeToken<List<Column>>() {}.type, AppStorage.Defaults.DEFAULT_COLUMNS)
    override var widgetList: WidgetConfigurationList by GsonSharedPreferences.SafeCachedProperty(
            this, object : TypeToken<WidgetConfigurationList>() {}.type, AppStorage.Defaults.DEFAULT_WIDGET_LIST)
    override var token: String? by GsonSharedPreferences.UnsafeCachedProperty(
            this, object : TypeToken<String>() {}.type)
    /**
     * Declared as a nullable Int, so callers can tell an unset value apart from any stored hash
     * code, including zero.
     */
    override var lastDisplayedNewsItemHashCode: Int?  by GsonSharedPreferences.UnsafeCachedProperty(
            this, object : TypeToken<Int>() {}.type)
    override var lastLogin: String? by GsonSharedPreferences.UnsafeCachedProperty(
            this, object : TypeToken<String>() {}.type)
    override var seenSurveys: List<String> by GsonSharedPreferences.SafeCachedProperty(
            this, object : TypeToken<List<String>>() {}.type, emptyList())
    /**
     * LocalDateTime.now() is evaluated once, when this storage object is constructed. The fallback
     * is therefore that construction time rather than the time of each read.
     */
    override var lastUserConfigRefresh: LocalDateTime by GsonSharedPreferences.SafeCachedProperty(
            this, object : TypeToken<LocalDateTime>() {}.type, LocalDateTime.now())
    /**
     * Reads give 0 while no scheme id has been stored, so an unset value cannot be told apart from
     * a saved 0.
     */
    override var schemeId: Int by GsonSharedPreferences.SafeCachedProperty(
            this, object : TypeToken<Int>() {}.type, 0)
    override var globalCriteria: GlobalCriteria by GsonSharedPreferences.SafeCachedProperty(
            this, object : TypeToken<GlobalCriteria>() {}.type, AppStorage.Defaults.INITIAL_GLOBAL_CRITERIA)
    override var testConfiguration: Boolean by GsonSharedPreferences.SafeCachedProperty(
            this, object : TypeToken<Boolean>() {}.type, false)
    /**
     * Unlike lastUserConfigRefresh, this has no default, so it reads null until a launch time is
     * written.
     */
    override var firstLaunchTime: LocalDateTime? by GsonSharedPreferences.UnsafeCachedProperty(
            this, object : TypeToken<LocalDateTime>() {}.type)
}
