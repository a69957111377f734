// Stand-in for SuperToolTips (com.spyhunter99.supertooltips.ToolTip), which no registry here serves:
// the description of one tooltip, filled in with the with...() builder calls and shown by
// ToolTipManager.
package com.spyhunter99.supertooltips

import android.graphics.Color
import android.support.annotation.StringRes

class ToolTip {

    enum class AnimationType { NONE, FROM_MASTER_VIEW }

    @StringRes
    var textResId = 0
        private set
    var textColor = Color.BLACK
        private set
    var color = Color.WHITE
        private set
    var animationType = AnimationType.NONE
        private set
    var shadow = false
        private set
    var showBelow = false
        private set

    fun withText(@StringRes resId: Int): ToolTip = apply { textResId = resId }

    fun withTextColor(color: Int): ToolTip = apply { textColor = color }

    fun withColor(color: Int): ToolTip = apply { this.color = color }

    fun withAnimationType(type: AnimationType): ToolTip = apply { animationType = type }

    fun withShadow(): ToolTip = apply { shadow = true }

    fun withShowBelow(): ToolTip = apply { showBelow = true }
}
