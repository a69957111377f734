/*
 * Answers business flag queries by looking up the flag's key in ToggleObserver, which falls back
 * to the given default. The nested provider builds one shared instance from the located
 * ToggleObserver.
 */
package com.dorvivia.overview.backend.toggles

import com.beltenex.common.toggle.ToggleObserver
import com.beltenex.needle.Provider
import com.beltenex.needle.SingletonProvider
import com.dorvivia.overview.core.BusinessToggles

/**
 * This is implements BusinessToggles by LaunchDarkly observed toggles
 */
class LaunchDarklyBusinessToggles(private val toggles: ToggleObserver) : BusinessToggles {

    override fun isFlagEnabled(flag: BusinessToggles.Flag, defaultValue: Boolean): Boolean =
            toggles.flag(flag.flag, defaultValue)

    class SelfNeedleProvider : SingletonProvider<LaunchDarklyBusinessToggles>() {
        init {
            // Registers the dependency so the locator can supply the toggles property below.
            storeDependency(ToggleObserver::class.java)
        }

        private val toggles: ToggleObserver by Provider.LocatorBasedProperty(ToggleObserver::class.java)

        override fun create() = LaunchDarklyBusinessToggles(toggles)
    }
}
