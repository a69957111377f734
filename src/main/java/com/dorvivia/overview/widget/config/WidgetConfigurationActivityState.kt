/*
 * Holds the configuration being edited across activity recreation; it may be null.
 */
package com.dorvivia.overview.widget.config

import com.dorvivia.overview.widget.StoredWidgetConfiguration

data class WidgetConfigurationActivityState(
  var config: StoredWidgetConfiguration? = null
)
