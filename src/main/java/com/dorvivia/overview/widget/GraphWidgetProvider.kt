/*
 * Home-screen widget receiver that redraws graph widgets on the regular update broadcast. It also
 * redraws a single widget when that widget's options change, for example on resize. Both paths
 * pass the affected widget ids to a WidgetUpdater.
 */
package com.dorvivia.overview.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Bundle
import com.beltenex.common.coroutines.JobHolder
import com.dorvivia.overview.widget.elements.WidgetUpdater
import kotlinx.coroutines.Job

class GraphWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        triggerUpdate(context, appWidgetManager, appWidgetIds)
    }

    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle?) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        triggerUpdate(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    /**
     * Each trigger builds a new WidgetUpdater with its own fresh Job. Separately triggered updates
     * therefore never share a job, and nothing here cancels one.
     */
    private fun triggerUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        WidgetUpdater(object : JobHolder {
            override val job = Job()
        }).updateWidgets(context, appWidgetManager, appWidgetIds)
    }

}
