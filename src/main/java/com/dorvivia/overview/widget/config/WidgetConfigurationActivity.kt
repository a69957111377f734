/*
 * Screen the widget host opens when a graph widget is placed. onResume first marks the result
 * cancelled, checks the session through the controller and shows the configuration for the widget
 * id taken from the intent. The activity supplies the context, displays, injected services and
 * routers that the controller is built from. finishWithUpdate, also exposed as resultActivity,
 * returns RESULT_OK with the id and starts a refresh before closing. Controller state survives
 * recreation as JSON under the key "state".
 */
package com.dorvivia.overview.widget.config

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.beltenex.common.framework.ErrorDisplay
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.R
import com.dorvivia.overview.Router
import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.client.portal.gson.getObjectWithGson
import com.dorvivia.overview.client.portal.gson.putObjectWithGson
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.sharedUi.reusable.MessageDisplay
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplay
import com.dorvivia.overview.sharedUi.reusable.SnackbarDisplay
import com.dorvivia.overview.storage.AppStorage
import com.dorvivia.overview.widget.elements.WidgetRouter

import kotlinx.coroutines.Job

class WidgetConfigurationActivity :
  Activity(), ApplicationInjected, WidgetConfigurationResultActivity, MessageErrorDisplay, WidgetConfigurationContract {

  /**
   * Created in onCreate and cancelled in onDestroy, so work tied to it ends with the activity.
   */
  override lateinit var job: Job

  override val context: Context = this

  override val errorDisplay: ErrorDisplay = this

  override val messageDisplay: MessageDisplay = SnackbarDisplay(this)

  override val portal: DorviviaPortal by NeedleLocator.LazyCachedValue(this, DorviviaPortal::class.java)
  override val sessionManager: SessionManager by NeedleLocator.LazyCachedValue(this, SessionManager::class.java)
  override val storage: AppStorage by NeedleLocator.LazyCachedValue(this, AppStorage::class.java)
  override val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

  override val router: RouterInterface = Router(this)
  override val resultActivity: WidgetConfigurationResultActivity = this
  private val widgetRouter = WidgetRouter()
  override val configDisplay = WidgetConfigurationDisplayImpl(this)

  val controller = WidgetConfigurationController(this)

  override fun finishWithUpdate(widgetId: Int) {
    // Make sure we pass back the original appWidgetId
    val resultValue = Intent()
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
    setResult(Activity.RESULT_OK, resultValue)

    // Starts the refresh service for this widget id, so the new widget is drawn once configured
    // and finish then ends the screen.
    val updateIntent = widgetRouter.createRefreshIntent(this, widgetId)
    startService(updateIntent)

    finish()
  }

  override fun handleUnauthorised() {
    router.goToLogin()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    job = Job()
    setContentView(R.layout.activity_widget_configuration)
    configDisplay.init()
    // This is absent on first launch. Because onCreate runs before onResume, restored state is in
    // the controller before the configuration is shown.
    val restoredState = savedInstanceState?.getObjectWithGson<WidgetConfigurationActivityState>("state")
    if (restoredState != null)
      controller.restoreState(restoredState)
  }

  override fun onDestroy() {
    super.onDestroy()
    job.cancel()
  }

  override fun onResume() {
    super.onResume()

    // Set the result to CANCELED.  This will cause the widget host to cancel
    // out of the widget placement if the user presses the back button.
    setResult(Activity.RESULT_CANCELED)


    // This runs on every resume, so coming back from the login screen that handleUnauthorised
    // opens checks the session again.
    val clientId = controller.ensureLoggedIn()
    val extras = intent.extras
    // Stays INVALID_APPWIDGET_ID when the intent has no extras or no id, and the controller still
    // receives that value.
    var widgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    if (extras != null) {
      widgetId = extras.getInt(
        AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID
      )
    }

    // Without a session nothing is shown and the result stays CANCELED.
    if (clientId != null) {
      controller.showConfigurationForWidget(widgetId, clientId)
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // Written under the same key that onCreate reads back with Gson.
    outState.putObjectWithGson("state", controller.getSavedState())
    super.onSaveInstanceState(outState)
  }
}
