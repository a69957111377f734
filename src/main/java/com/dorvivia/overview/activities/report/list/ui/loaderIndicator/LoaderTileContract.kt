/*
 * Declares the fade-in that LoaderIndicatorTile implements and its holder calls on bind.
 */
package com.dorvivia.overview.activities.report.list.ui.loaderIndicator

interface LoaderTileContract {

    fun fadeIn()
}
