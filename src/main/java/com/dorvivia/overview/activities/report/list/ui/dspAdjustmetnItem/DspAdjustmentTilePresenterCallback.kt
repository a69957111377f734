/*
 * Lists the events a tile presenter forwards to its owner: bid edit, default-bid restore and
 * switch changes.
 */
package com.dorvivia.overview.activities.report.list.ui.dspAdjustmetnItem

interface DspAdjustmentTilePresenterCallback {
    fun onBidEditClick()
    fun onRestoreDefaultBidButtonClicked()
    fun onToggleChange(active: Boolean)
}
