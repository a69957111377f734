/*
 * Callback for actions on an actionable list item: turning it on or off, setting its bid to a
 * BigDecimal, and restoring its default bid.
 */
package com.dorvivia.overview.activities.report.list.ui.reportEntity

import com.dorvivia.overview.activities.report.list.ActionableListItem
import java.math.BigDecimal

interface ActionableListItemCallback {
    fun onToggleChange(actionableItem: ActionableListItem, active: Boolean)
    fun onBidChanged(actionableItem: ActionableListItem, bid: BigDecimal)
    fun onRestoreDefaultBidButtonClicked(actionableItem: ActionableListItem)
}
