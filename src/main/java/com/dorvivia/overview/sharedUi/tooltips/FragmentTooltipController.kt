/*
 * Holds back a tooltip until its fragment is visible. showTooltip stores a single pending request,
 * and each change to fragmentVisible either shows that request or closes the active tooltip. A new
 * request replaces any earlier one, and the target view is held only weakly. Showing goes through
 * the base class check again, which marks the id as seen.
 */
package com.dorvivia.overview.sharedUi.tooltips

import android.content.Context
import android.support.annotation.StringRes
import android.view.View
import com.spyhunter99.supertooltips.ToolTipManager
import java.lang.ref.WeakReference

class FragmentTooltipController(manager: ToolTipManager, context: Context) : TooltipController(manager, context) {

    /**
     * We are keeping only one Tooltip and showing it when visibility changes.
     * If tooltip was requested when fragment wasn't visible it's stored until the fragment becomes visible.
     */
    private data class TooltipConfig(
            val view: WeakReference<View>,
            val tooltipId: String,
            @StringRes val tooltipText: Int,
            val showBelow: Boolean
    )

    /**
     * This is cleared before showing, so each stored request is shown at most once.
     */
    private var tooltipConfig: TooltipConfig? = null

    /**
     * Callers set this on each visibility change; the setter runs the check even when the value is
     * unchanged.
     */
    var fragmentVisible = false
        set(value) {
            field = value
            verifyStateAndShow()
        }

    private fun verifyStateAndShow() {
        if (fragmentVisible) {
            tooltipConfig?.let { config ->
                tooltipConfig = null
                // If the view has already been collected, the request is dropped without any call.
                config.view.get()?.let { view ->
                    super.verifyKeyAndShow(view, config.tooltipId, config.tooltipText, config.showBelow)
                }
            }
        } else {
            // This calls the base dismiss rather than the override, so a pending request survives
            // the fragment being hidden and is shown once it becomes visible again.
            super.dismiss()
        }
    }

    override fun dismiss() {
        // Unlike hiding the fragment, an explicit dismiss also drops the pending request.
        tooltipConfig = null
        super.dismiss()
    }

    override fun showTooltip(view: View, tooltipId: String, @StringRes tooltipText: Int, showBelow: Boolean): Boolean {
        if (!shouldShowTooltip(tooltipId)) return false
        tooltipConfig = TooltipConfig(WeakReference(view), tooltipId, tooltipText, showBelow)
        verifyStateAndShow()
        // This returns true as soon as the request is stored, even when showing is deferred.
        return true
    }
}
