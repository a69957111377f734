package com.dorvivia.overview

import butterknife.com.codewise.common.toggle.ToggleObserver

import com.beltenex.needle.Provider
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.backend.SessionManagerImpl
import com.dorvivia.overview.core.ErrorReporting
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.storage.AppStorage

/**
 * provide() constructs a new SessionManagerImpl each time it runs. Its four dependencies are
 * registered when this provider is built.
 */
class SessionManagerProvider : Provider<SessionManager>() {

    override fun provide() = SessionManagerImpl(
        storage = storage,
        stats = stats,
        error = error,
        toggleObserver = toggleObserver
    )

    /**
     * The run block executes once at construction. It records the dependency type and returns a
     * delegate that resolves it through the locator.
     */
    val storage by run {
        storeDependency(AppStorage::class.java)
        Provider.LocatorBasedProperty(AppStorage::class.java)
    }
    val stats by run {
        storeDependency(StatsReporter::class.java)
        Provider.LocatorBasedProperty(StatsReporter::class.java)
    }
    val error by run {
        storeDependency(ErrorReporting::class.java)
        Provider.LocatorBasedProperty(ErrorReporting::class.java)
    }
    val toggleObserver by run {
        storeDependency(ToggleObserver::class.java)
        Provider.LocatorBasedProperty(ToggleObserver::class.java)
    }
}
