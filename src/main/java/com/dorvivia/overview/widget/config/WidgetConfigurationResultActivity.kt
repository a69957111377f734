/*
 * Lets the configuration screen finish, reporting the updated widget's id.
 */
package com.dorvivia.overview.widget.config

interface WidgetConfigurationResultActivity {
    fun finishWithUpdate(widgetId: Int)
}
