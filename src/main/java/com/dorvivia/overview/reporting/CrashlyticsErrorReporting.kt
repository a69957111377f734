/*
 * Sends errors to Crashlytics only while reporting is switched on and the Fabric kit is up.
 * Turning reportingEnabled on starts Fabric with Crashlytics and tags reports with the current
 * profile's id. Turning it off clears that id once the kit is initialised. report writes each
 * parameter as a debug log line, then logs the throwable. Context, presets and session are
 * resolved lazily through the Needle locator.
 */
package com.dorvivia.overview.reporting

import android.content.Context
import android.util.Log

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.crashlytics.android.Crashlytics
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.core.ErrorReporting
import com.dorvivia.overview.core.UserPresets

import io.fabric.sdk.android.Fabric

@Suppress("DEPRECATION")
class CrashlyticsErrorReporting : ErrorReporting, ApplicationInjected {

    val context: Context by NeedleLocator.LazyCachedValue(this, Context::class.java)
    val userPresets: UserPresets by NeedleLocator.LazyCachedValue(this, UserPresets::class.java)
    val sessionManager: SessionManager by NeedleLocator.LazyCachedValue(this, SessionManager::class.java)

    override var reportingEnabled: Boolean = false
        set(value) {
            field = value
            if (value) {
                // Runs on every true assignment, not just the first one.
                Fabric.with(context, Crashlytics())
                sessionManager.currentProfile?.apply {
                    Crashlytics.setUserIdentifier(id)
                }
            } else if (fabricKitsInitialized) {
                Crashlytics.setUserIdentifier(null)
            }
        }

    @Suppress("EXPERIMENTAL_FEATURE_WARNING")
    override fun report(t: Throwable?, params: Map<String, Any>) {
        if (!reportingEnabled || !fabricKitsInitialized) return

        // Each entry becomes a DEBUG log line tagged with its key, so it travels with the
        // exception logged next.
        params.forEach { (key, value) ->
            Crashlytics.log(Log.DEBUG, key, value.toString())
        }
        Crashlytics.logException(t)
    }

    /**
     * True only when Fabric is initialised and a Crashlytics instance exists.
     */
    private val fabricKitsInitialized: Boolean get() = Fabric.isInitialized() && Crashlytics.getInstance() != null
}
