/*
 * Shows one-time tooltips. Each tooltip id is recorded in the default SharedPreferences once it is
 * scheduled, and later requests for that id return false. A ToolTip is built with fixed colours, a
 * shadow and an animation, then handed to the ToolTipManager after a short delay posted on the
 * target view. dismiss closes whichever tooltip the manager has open. Subclasses may override
 * showTooltip and dismiss and reuse the protected checks.
 */
package com.dorvivia.overview.sharedUi.tooltips

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.support.annotation.StringRes
import android.view.View
import com.spyhunter99.supertooltips.ToolTip
import com.spyhunter99.supertooltips.ToolTipManager
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.helpers.cachedColor

open class TooltipController(private val manager: ToolTipManager, private val context: Context) {

    companion object {
        /**
         * This is the number of milliseconds the show is delayed on the target view before the
         * manager is called.
         */
        private const val DELAY: Long = 300
        /**
         * When this is true, every request shows its tooltip and the stored seen flags are
         * ignored.
         */
        const val DEBUG_SHOW_ALWAYS = false
    }

    private fun buildTooltip(@StringRes tooltipText: Int, showBelow: Boolean): ToolTip {
        val toolTip = ToolTip()
        toolTip.withText(tooltipText)
        toolTip.withTextColor(context.cachedColor(R.color.porcelain_white))
        toolTip.withColor(context.cachedColor(R.color.colorAccentDark))
        toolTip.withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW)
        toolTip.withShadow()
        // Without this call the tooltip keeps the library's default placement.
        if (showBelow) toolTip.withShowBelow()
        return toolTip
    }

    /**
     * For example, "search" is stored under "dorvivia_tooltip_a_search".
     */
    private fun alreadySeen(tooltipId: String) = getSharedPreferences().getBoolean(tooltipKey(tooltipId), false)

    private fun markAsSeen(tooltipId: String) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a check made right afterwards already sees true.
        getSharedPreferences().edit().putBoolean(tooltipKey(tooltipId), true).apply()
    }

    private fun tooltipKey(key: String): String {
        return "dorvivia_tooltip_a_" + key
    }

    private fun getSharedPreferences(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    open fun dismiss() {
        manager.closeActiveTooltip()
    }

    /**
     * Example: with the debug flag false and "search" already stored as true, this returns false.
     */
    protected fun shouldShowTooltip(tooltipId: String) = DEBUG_SHOW_ALWAYS || !alreadySeen(tooltipId)

    /**
     * The base version shows directly through the key check, and showBelow defaults to true.
     */
    open fun showTooltip(view: View, tooltipId: String, @StringRes tooltipText: Int, showBelow: Boolean = true) = verifyKeyAndShow(view, tooltipId, tooltipText, showBelow)

    protected fun verifyKeyAndShow(view: View, tooltipId: String, @StringRes tooltipText: Int, showBelow: Boolean = true): Boolean {
        if (!shouldShowTooltip(tooltipId)) return false

        val toolTip = buildTooltip(tooltipText, showBelow)

        // The show runs on the view's message queue after DELAY ms rather than immediately.
        view.postDelayed({ manager.showToolTip(toolTip, view) }, DELAY)

        // The id is marked as seen as soon as the show is scheduled, before the tooltip appears,
        // so a second call within the delay returns false.
        markAsSeen(tooltipId)
        return true
    }

}
