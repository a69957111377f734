/*
 * Started service that refreshes every placed graph widget. Each start reports a refresh event
 * tagged manual or auto, then hands all widget ids of GraphWidgetProvider to WidgetUpdater. It
 * stops itself once the refresh jobs running at that moment have finished. One Job is created in
 * onCreate and cancelled in onDestroy, and it parents the service's coroutines. Binding is not
 * supported.
 */
package com.dorvivia.overview.widget

import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.IBinder

import com.beltenex.common.coroutines.JobHolder
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.Injected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.widget.elements.WidgetRouter
import com.dorvivia.overview.widget.elements.WidgetUpdater

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

import timber.log.Timber

class WidgetService : Service(), Injected, JobHolder {

  override val locator: NeedleLocator = ApplicationInjected.globalLocator

  /**
   * Lateinit: it is set only in onCreate, so reading or launching on it before then throws.
   */
  override lateinit var job: Job

  private val widgetUpdater = WidgetUpdater(this)
  val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

  override fun onBind(intent: Intent): IBinder {
    throw UnsupportedOperationException()
  }

  override fun onCreate() {
    super.onCreate()
    job = Job()
  }

  override fun onDestroy() {
    super.onDestroy()
    job.cancel()
    Timber.d("Widget service is being destroyed")
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    Timber.d("Refreshing widget")
    // A null intent or a missing extra counts as an automatic refresh.
    val isManual = intent != null && intent.getBooleanExtra(WidgetRouter.Extra.sManualRefresh, false)
    stats.reportEvent(event = "widget_a_refresh", "source" to (if(isManual) "manual" else "auto"))

    triggerRefresh()
    // The service stops once the refreshes started so far have ended, unless a later start came.
    val refreshes = job.children.toList()
    launch { refreshes.joinAll(); stopSelf(startId) }

    return super.onStartCommand(intent, flags, startId)
  }

  fun triggerRefresh() {
    val appWidgetManager = AppWidgetManager.getInstance(application)
    val thisWidget = ComponentName(application, GraphWidgetProvider::class.java)
    // This is empty when no widget is placed, and the updater then gets an empty array.
    val allWidgets = appWidgetManager.getAppWidgetIds(thisWidget)

    widgetUpdater.updateWidgets(application, appWidgetManager, allWidgets)
  }
}
