/*
 * Refreshes a batch of home-screen widgets with report data. Each widget's stored configuration is
 * looked up by id, and a default is used if none is stored. Without an auth token, every widget
 * shows a logged-out error and nothing is requested. Otherwise each widget gets its own coroutine
 * on the given `JobHolder`. It fetches reports for the current and previous date ranges, then
 * renders them through `WidgetRemoteView` or shows a backend error.
 */
package com.dorvivia.overview.widget.elements

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import com.beltenex.common.coroutines.JobHolder
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.Injected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.storage.AppStorage
import com.dorvivia.overview.widget.StoredWidgetConfiguration
import com.dorvivia.overview.widget.WidgetError
import timber.log.Timber
import java.util.concurrent.CancellationException

class WidgetUpdater(private val jobHolder: JobHolder) : Injected {

    override val locator: NeedleLocator = ApplicationInjected.globalLocator
    /**
     * These services are resolved from the global locator the first time they are used, then
     * cached.
     */
    private val portal: DorviviaPortal by NeedleLocator.LazyCachedValue(this, DorviviaPortal::class.java)
    private val sessionManager: SessionManager by NeedleLocator.LazyCachedValue(this, SessionManager::class.java)
    private val storage: AppStorage by NeedleLocator.LazyCachedValue(this, AppStorage::class.java)

    private val widgetRemote = WidgetRemoteView(WidgetStyleSelector())
    private val calculator = WidgetDataProcessor()

    /**
     * Returns before any network work finishes, because the fetching happens in the launched jobs.
     * Each widget updates later, on its own.
     */
    fun updateWidgets(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val widgetConfigurationMap = getWidgetConfigurationMap()

        // The token is checked once for the whole batch. With no token, every id gets the error
        // and no job is launched.
        if (sessionManager.authToken == null) {
            appWidgetIds.forEach { widgetId ->
                widgetRemote.updateWidgetWithErrorMessage(context, appWidgetManager, widgetId, WidgetError.USER_LOGGED_OUT)
            }
            return
        }

        appWidgetIds.forEach { widgetId ->
            val widgetConfiguration = widgetConfigurationMap[widgetId] ?: getDefaultWidgetConfiguration(widgetId)
            val doubleTimeRange = widgetConfiguration.timeRange.toDoubleDateRange()
            // Criteria are built on the calling thread before `launch`, so each job captures
            // values for its own widget only.
            val currentCriteria = calculator.getWidgetCriteria(widgetConfiguration, doubleTimeRange.current)
            val previousCriteria = calculator.getWidgetCriteria(widgetConfiguration, doubleTimeRange.previous)

            jobHolder.launch {
                try {
                    val currentReport = portal.getAggregatedReportAsync(currentCriteria)
                    // The previous-range request starts only after the current-range report has
                    // returned.
                    val previousReport = portal.getAggregatedReportAsync(previousCriteria)
                    val content = calculator.createWidgetContent(widgetConfiguration, currentReport, previousReport)
                    widgetRemote.updateWidgetWithContent(context, appWidgetManager, widgetConfiguration, content)
                } catch (e: CancellationException) {
                    // Rethrowing cancellation lets a cancelled `jobHolder` end the job quietly
                    // instead of showing an error on the widget.
                    throw e
                } catch (e: Throwable) {
                    Timber.w(e, "WidgetError")
                    widgetRemote.updateWidgetWithErrorMessage(context, appWidgetManager, widgetConfiguration.widgetId, WidgetError.BACKEND_ERROR, e)
                }
            }
        }
    }

    private fun getDefaultWidgetConfiguration(widgetId: Int) = StoredWidgetConfiguration(widgetId, null)

    /**
     * If two stored entries share an id, `toMap` keeps the later one.
     */
    private fun getWidgetConfigurationMap() = storage.widgetList.widgets
            .map { Pair(it.widgetId, it) }
            .toMap()

    private inline fun <reified T : AppWidgetProvider> updateWidgets(context: Context) {
        val widgetManager = AppWidgetManager.getInstance(context)
        val widgets = widgetManager.getAppWidgetIds(ComponentName(context, T::class.java))
    }
}
