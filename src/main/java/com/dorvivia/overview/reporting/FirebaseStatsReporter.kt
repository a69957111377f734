/*
 * Sends stats to Firebase Analytics: events, a plan property, user identity and the current
 * screen. reportingEnabled switches collection on or off. The FirebaseAnalytics instance is
 * fetched from the injected context on each use rather than stored. Event names have spaces turned
 * into underscores, and string parameters are copied into a Bundle. flush does nothing, and
 * eventMap and timerMap are exposed empty and never written by this class.
 */
package com.dorvivia.overview.reporting

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.beltenex.needle.SingletonProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.core.UserPresets
import com.dorvivia.overview.model.profile.Client
import com.dorvivia.overview.model.profile.Profile

import timber.log.Timber

open class FirebaseStatsReporter : StatsReporter, ApplicationInjected {

    /**
     * Needle provider that hands out a single FirebaseStatsReporter wherever a StatsReporter is
     * requested.
     */
    class SelfProvider : SingletonProvider<StatsReporter>() {
        override fun create() = FirebaseStatsReporter()
    }

    val context: Context by NeedleLocator.LazyCachedValue(this, Context::class.java)
    val userPresets: UserPresets by NeedleLocator.LazyCachedValue(this, UserPresets::class.java)

    /**
     * Calls getInstance on every access; the context itself is resolved lazily on first use.
     */
    private val firebaseAnalytics: FirebaseAnalytics
        get() {
            return FirebaseAnalytics.getInstance(context)
        }

    override var reportingEnabled: Boolean = false
        set(value) {
            field = value
            // The flag is stored and then passed to Firebase on each assignment, repeated values
            // included.
            firebaseAnalytics.setAnalyticsCollectionEnabled(value)
        }

    override val eventMap: HashMap<String, Int> = hashMapOf()
    override val timerMap: HashMap<String, Long> = hashMapOf()

    private fun makeEventNameSafe(event: String): String {
        // Only spaces change, so "Opened settings" becomes "Opened_settings" and other characters
        // pass through.
        return event.replace(' ', '_')
    }

    /**
     * Every value is stored as a string under its own key.
     */
    private fun toBundle(params: Map<String, String>): Bundle {
        return Bundle().apply {
            params.forEach {
                putString(it.key, it.value)
            }
        }
    }

    override fun reportEvent(event: String, params: Map<String, String>?) {
        Timber.w("[Stats] ReportedEvent: $event [$params]")
        // A null map sends no Bundle at all, rather than an empty one.
        firebaseAnalytics.logEvent(makeEventNameSafe(event), params?.run { toBundle(this) })
    }

    override fun reportEvent(event: String, vararg params: Pair<String, String>) {
        Timber.w("[Stats] ReportedEvent: $event [$params]")
        // The pairs are turned into a map first, so a repeated key keeps only its last value.
        firebaseAnalytics.logEvent(makeEventNameSafe(event), toBundle(params.toMap()))
    }

    override fun setPlan(plan: String) {
        firebaseAnalytics.setUserProperty("plan", plan)
    }

    override fun setUser(profile: Profile, client: Client) {
        // The log shows the profile id, while the Firebase user id is set to the client id.
        Timber.w("[Stats] userId set to ${profile.id}")
        with(firebaseAnalytics) {
            setUserId(client.id)
            setUserProperty("clientId", client.id)
            setUserProperty("userId", profile.id)
            // isDebug is always sent as "false".
            setUserProperty("isDebug", false.toString())
            setUserProperty("isGuest", profile.isGuest.toString())
        }
    }

    override fun setCurrentScreen(activity: Activity, screen: StatsReporter.Screen) {
        Timber.w("[Stats] current screen: ${screen.name}")
        // The screen name is passed both as the screen name and as the class override.
        firebaseAnalytics.setCurrentScreen(activity, screen.name, screen.name)
    }

    /**
     * Intentionally a no-op: Firebase events are sent as they are logged, so there is nothing to
     * flush.
     */
    override fun flush() {
    }
}
