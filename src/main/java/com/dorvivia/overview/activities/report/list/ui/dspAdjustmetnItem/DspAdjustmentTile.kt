/*
 * Renders one bid adjustment: inflated target rows, a bid label and value, a pause switch and a
 * change-bid button. A presenter pushes data in through the setters and installs the two lambdas,
 * which the click listeners invoke.
 */
package com.dorvivia.overview.activities.report.list.ui.dspAdjustmetnItem

import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.dorvivia.overview.R
import com.dorvivia.overview.activities.detail.stripTrailingZeroAndScale
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.sharedUi.modelExtensions.getName

import kotlinx.android.synthetic.main.view_adjustment.view.*
import kotlinx.android.synthetic.main.view_adjustment_target.view.*

import java.math.BigDecimal

class DspAdjustmentTile @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), DspAdjustmentTileContract {
    init {
        inflate(context, R.layout.view_adjustment, this)

        biddableCampaignPauseToggle.setOnClickListener {
            // The switch stays disabled after a click until isToggleEnabled is set to true again,
            // and the delayed block reads isChecked after the click has already flipped it.
            biddableCampaignPauseToggle.isEnabled = false
            // Debounce: report the toggle state only after a short delay
            this@DspAdjustmentTile.postDelayed({
                onBiddableCampaignToggleSwitchChanged((it as SwitchCompat).isChecked)
            }, 200L)
        }
        changeBidButton.setOnClickListener { onBidEditClick() }
    }

    override fun addTarget(key: GroupBy, value: String) {
        // Each target gets its own row, inflated with no parent and then appended, so callers must
        // call clearTargets first or rebinding duplicates rows.
        val targetView = View.inflate(context, R.layout.view_adjustment_target, null)
        targetView.key.text = key.getName(context)
        targetView.value.text = value
        targetsContainer.addView(targetView)
    }

    override fun clearTargets() = targetsContainer.removeAllViews()

    /**
     * The backing fields keep only what was last set and are not updated when the user flips the
     * switch.
     */
    override var isToggleEnabled: Boolean = false
        set(value) {
            field = value
            biddableCampaignPauseToggle.isEnabled = value
        }

    override var isToggleActive: Boolean = false
        set(value) {
            field = value
            biddableCampaignPauseToggle.isChecked = value
        }

    override fun displayBidValue(bid: BigDecimal) {
        bidValueLabel.text = context.getString(
            R.string.entity_bid,
            GroupBy.bidAdjustment.getName(context)
        )

        // compareTo ignores scale, so 0 and 0.00 both show the default string, whereas equals
        // would treat 0.00 as nonzero.
        if (BigDecimal.ZERO.compareTo(bid) != 0) {
            bidValue.text = bid.stripTrailingZeroAndScale().toString()
        } else {
            bidValue.setText(R.string.default_string)
        }
    }

    /**
     * Default no-op lambdas mean clicks made before a presenter wires callbacks do nothing.
     */
    override var onBiddableCampaignToggleSwitchChanged: (Boolean) -> Unit = {}
    override var onBidEditClick: () -> Unit = {}

}
