/*
 * Defines what a presenter can do to an adjustment tile: fill target rows, show a bid, drive the
 * switch's checked and enabled states, and install click callbacks.
 */
package com.dorvivia.overview.activities.report.list.ui.dspAdjustmetnItem

import com.dorvivia.overview.model.criteria.GroupBy

import java.math.BigDecimal

interface DspAdjustmentTileContract {
    fun addTarget(key: GroupBy, value: String)
    fun clearTargets()

    fun displayBidValue(bid: BigDecimal)

    var isToggleEnabled: Boolean
    var isToggleActive: Boolean

    var onBidEditClick: () -> Unit
    var onBiddableCampaignToggleSwitchChanged: (Boolean) -> Unit
}
