/*
 * Maps a cached adjustment onto a tile through its contract. Targets are cleared and re-added
 * first, then the bid is shown, then the switch state is set. Callbacks are wired separately
 * through setupCallbacks.
 */
package com.dorvivia.overview.activities.report.list.ui.dspAdjustmetnItem

import com.dorvivia.overview.activities.report.list.CachedAdjustment
import com.dorvivia.overview.model.campaigns.DspBidAdjustment
import com.dorvivia.overview.model.criteria.GroupBy

import timber.log.Timber

class DspAdjustmentTilePresenter(private val tile: DspAdjustmentTileContract) {
    private fun setupToggle(viewModel: CachedAdjustment) {
        // With paused = true, the switch is unchecked normally but checked while a toggle request
        // is pending, which is the inverse of the non-pending case.
        tile.isToggleActive = when (viewModel.actionState.hasPendingToggleRequest) {
            true -> viewModel.adjustment.paused
            false -> !viewModel.adjustment.paused
        }
        tile.isToggleEnabled = !viewModel.actionState.hasPendingToggleRequest
    }

    private fun showTargets(viewModel: DspBidAdjustment) {
        tile.clearTargets()
        viewModel.targets.forEach {
            // Keys with no matching GroupBy are logged and skipped, so one bad key does not stop
            // the other targets from showing.
            val groupBy = GroupBy.fromCamelStringRepresentation(it.key)
            if (groupBy != null) {
                tile.addTarget(groupBy, it.value)
            } else {
                Timber.e("Unable to find groupBy by its id:  ${it.key}")
            }
        }
    }

    fun displayAdjustment(cachedAdjustment: CachedAdjustment) {
        showTargets(cachedAdjustment.adjustment)
        tile.displayBidValue(cachedAdjustment.adjustment.value)
        setupToggle(cachedAdjustment)
    }

    fun setupCallbacks(presenterCallback: DspAdjustmentTilePresenterCallback) {
        tile.onBidEditClick = presenterCallback::onBidEditClick
        tile.onBiddableCampaignToggleSwitchChanged = presenterCallback::onToggleChange
    }
}
