/*
 * Binds the SessionManager defaults to storage, stats, error and toggle objects supplied by the
 * caller.
 */
package com.dorvivia.overview.backend

import com.beltenex.common.toggle.ToggleObserver
import com.dorvivia.overview.client.interceptors.ApiChannelHeaderGenerator
import com.dorvivia.overview.core.ErrorReporting
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.storage.AppStorage

class SessionManagerImpl(
        override val storage: AppStorage,
        override val stats: StatsReporter,
        override val error: ErrorReporting,
        override val toggleObserver: ToggleObserver
) : SessionManager {

    /**
     * Each instance builds its own header generator once, at construction.
     */
    override val randomTokenProvider = ApiChannelHeaderGenerator()

}
