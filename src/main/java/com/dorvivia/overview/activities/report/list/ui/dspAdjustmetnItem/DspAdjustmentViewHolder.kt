/*
 * Binds list items to a DspAdjustmentTile inside a RecyclerView. Each bind builds a fresh
 * presenter over the same tile, displays the item and replaces the tile's callbacks. Those
 * callbacks route to the optional list callback together with the bound item, and a null callback
 * drops events.
 */
package com.dorvivia.overview.activities.report.list.ui.dspAdjustmetnItem

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.dorvivia.overview.activities.report.list.ActionableListItem
import com.dorvivia.overview.activities.report.list.CachedAdjustment
import com.dorvivia.overview.activities.report.list.ListItem
import com.dorvivia.overview.activities.report.list.ui.reportEntity.ActionableListItemCallback
import com.dorvivia.overview.views.bidEditor.ChangeBidDialogFragment

import java.math.BigDecimal

class DspAdjustmentViewHolder(val itemLayoutView: DspAdjustmentTile) :
        RecyclerView.ViewHolder(itemLayoutView) {
    fun bind(item: ListItem, callback: ActionableListItemCallback?) {
        // Items other than CachedAdjustment are ignored, so the tile keeps whatever it showed
        // before.
        when (item) {
            is CachedAdjustment -> {
                // A new presenter per bind holds only the tile, and because the tile's lambdas are
                // overwritten, callbacks from earlier items stop firing.
                val presener = DspAdjustmentTilePresenter(itemLayoutView)
                presener.displayAdjustment(item)
                presener.setupCallbacks(object : DspAdjustmentTilePresenterCallback {
                    override fun onRestoreDefaultBidButtonClicked() {
                        callback?.onRestoreDefaultBidButtonClicked(item)
                    }

                    override fun onBidEditClick() {
                        (itemLayoutView.context as? FragmentActivity)?.supportFragmentManager?.also {
                            ChangeBidDialogFragment.create(item,
                                    object : ChangeBidDialogFragment.Callback {
                                        override fun onBidChangeConfirm(bid: BigDecimal) {
                                            callback?.onBidChanged(item, bid)
                                        }

                                        // This forwards the dialog's item parameter, which shadows
                                        // the bound item.
                                        override fun onResetToDefault(item: ActionableListItem) {
                                            callback?.onRestoreDefaultBidButtonClicked(item)
                                        }
                                    }).show(it, "ChangeBidDialogFragment")

                        }
                    }

                    override fun onToggleChange(active: Boolean) {
                        callback?.onToggleChange(item, active)
                    }
                })
            }
            else -> Unit
        }
    }


    companion object {
        /**
         * The tile is created with the parent's context but not attached to the parent; the
         * RecyclerView adds it later.
         */
        fun create(parent: ViewGroup) =
                DspAdjustmentViewHolder(DspAdjustmentTile(parent.context))
    }

}
