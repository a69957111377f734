/*
 * Builds the intents behind the widget's click targets and background refreshes: opening the app,
 * logging in, configuring one widget, and starting WidgetService for a refresh. Configuration and
 * refresh intents are made unique per widget through their action or data URI, so PendingIntents
 * created with the same request code do not replace each other.
 */
package com.dorvivia.overview.widget.elements

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.dorvivia.overview.activities.home.HomeActivity
import com.dorvivia.overview.activities.login.LoginActivity
import com.dorvivia.overview.widget.WidgetService
import com.dorvivia.overview.widget.config.WidgetConfigurationActivity

class WidgetRouter {

    companion object Extra {
        /**
         * Extra key that carries whether a refresh came from the user.
         */
        val sManualRefresh = "manualRefreshKey"
    }

    fun createOpenAppIntent(context: Context) = Intent(context, HomeActivity::class.java)

    fun createLoginIntent(context: Context) = Intent(context, LoginActivity::class.java)

    fun createWidgetConfigurationIntent(context: Context, widgetId: Int) = Intent(context, WidgetConfigurationActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        // The widget-specific action makes each widget's intent compare as distinct, since extras
        // alone do not.
        action = "openwidget#${widgetId}"
    }

    fun createRefreshIntent(context: Context, widgetId: Int = 0, isFromUser: Boolean = false) = Intent(context, WidgetService::class.java).apply {
        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        putExtra(sManualRefresh, isFromUser)
        // Sets the data URI to this intent's own URI form, which includes its extras, so refreshes
        // for different widgets or flags produce different PendingIntents.
        data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
    }

    /**
     * Starts a refresh with the defaults: widget id 0, not user-initiated.
     */
    fun refreshWidgets(context: Context) {
        context.startService(createRefreshIntent(context))
    }
}
