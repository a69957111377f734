/*
 * Per-widget flags for whether a request is pending and whether a loader shows.
 */
package com.dorvivia.overview.customizable.recycler

data class WidgetState(val hasPendingRequest: Boolean = false,
                       val withLoader: Boolean = false)
