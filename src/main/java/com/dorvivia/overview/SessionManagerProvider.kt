/*
 * Supplies a SessionManager to the needle locator by building SessionManagerImpl from storage,
 * stats, error reporting and the toggle observer. Each dependency is a delegated property whose
 * initializer first registers the type with storeDependency and then resolves it through a
 * LocatorBasedProperty. All four are therefore declared while the provider is constructed, before
 * provide() reads them.
 */
package com.dorvivia.overview

import com.beltenex.common.toggle.ToggleObserver

import com.beltenex.needle.Provider
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.backend.SessionManagerImpl
import com.dorvivia.overview.core.ErrorReporting
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.storage.AppStorage

class SessionManagerProvider : Provider<SessionManager>() {

    /**
     * Reads all four delegated properties at call time.
     */
    override fun provide() = SessionManagerImpl(
        storage = storage,
        stats = stats,
        error = error,
        toggleObserver = toggleObserver
    )

    val storage by run<Provider.LocatorBasedProperty<AppStorage>> {
        storeDependency(AppStorage::class.java)
        Provider.LocatorBasedProperty(AppStorage::class.java)
    }
    val stats by run<Provider.LocatorBasedProperty<StatsReporter>> {
        storeDependency(StatsReporter::class.java)
        Provider.LocatorBasedProperty(StatsReporter::class.java)
    }
    val error by run<Provider.LocatorBasedProperty<ErrorReporting>> {
        storeDependency(ErrorReporting::class.java)
        Provider.LocatorBasedProperty(ErrorReporting::class.java)
    }
    val toggleObserver by run<Provider.LocatorBasedProperty<ToggleObserver>> {
        storeDependency(ToggleObserver::class.java)
        Provider.LocatorBasedProperty(ToggleObserver::class.java)
    }
}
