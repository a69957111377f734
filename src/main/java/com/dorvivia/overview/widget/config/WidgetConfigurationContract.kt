/*
 * Gathers the display, Android context, services and coroutine scope that widget configuration
 * needs into one contract. The controller delegates to whatever implements it, so all of these
 * read as the controller's own members.
 */
package com.dorvivia.overview.widget.config

import android.content.Context
import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.framework.ErrorDisplay
import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.storage.AppStorage

interface WidgetConfigurationContract : JobHolder {
    val configDisplay: WidgetConfigurationDisplay
    val context: Context
    val portal: DorviviaPortal
    val storage: AppStorage
    val sessionManager: SessionManager
    val errorDisplay: ErrorDisplay
    val router: RouterInterface
    val stats: StatsReporter
    /**
     * Receives the widget id after a valid configuration has been stored.
     */
    val resultActivity: WidgetConfigurationResultActivity
}
