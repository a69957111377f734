/*
 * Draws a two-choice toggle as two Iconify icon views side by side in this LinearLayout, with one
 * shown as active. Only callers choose the active side, through selectFirst and selectSecond,
 * which swap both the background drawables and the text colors of the pair; the class registers no
 * click handling of its own. lockChange and unlockChange adjust only the layout's clickable flag
 * and its opacity.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import com.joanzapata.iconify.widget.IconTextView
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.helpers.ResCache

/**
 * Provides appearance of double-choice toggle, very similar like check box, used for manual select state.
 */
class DoubleIconToggle @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val activeColor: Int = R.color.icon_toggle_active
    private val inactiveColor: Int = R.color.icon_toggle_inactive
    private val firstIcon: IconTextView
    private val secondIcon: IconTextView

    init {
        // Text between braces is Iconify icon markup, rendered as a glyph rather than as literal
        // text.
        firstIcon = IconTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            text = "{fa-font}"
            resources.getDimensionPixelSize(R.dimen.icon_switch_padding).let {
                setPadding(it, it, it, it)
            }
            // These starting backgrounds are overwritten by selectFirst at the end of init.
            setBackgroundResource(R.drawable.icon_switch_inactive)
        }
        secondIcon = IconTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            text = "{fa-tag}"
            resources.getDimensionPixelSize(R.dimen.icon_switch_padding).let {
                setPadding(it, it, it, it)
            }
            setBackgroundResource(R.drawable.icon_switch_active)
        }
        setBackgroundResource(R.drawable.icon_switch_background)
        addView(firstIcon)
        addView(secondIcon)
        // The first icon starts as the selected one.
        selectFirst()
    }

    /**
     * Allows to prohibit any click events and change views alpha to see whole component is locked
     */
    fun lockChange() {
        isClickable = false
        // Half opacity marks the locked look; unlockChange restores full opacity.
        alpha = 0.5f
    }

    fun selectFirst() {
        firstIcon.setBackgroundResource(R.drawable.icon_switch_active)
        secondIcon.setBackgroundResource(R.drawable.icon_switch_inactive)
        firstIcon.setTextColor(ResCache.cachedColor(activeColor, context))
        secondIcon.setTextColor(ResCache.cachedColor(inactiveColor, context))
    }

    fun selectSecond() {
        firstIcon.setBackgroundResource(R.drawable.icon_switch_inactive)
        secondIcon.setBackgroundResource(R.drawable.icon_switch_active)
        firstIcon.setTextColor(ResCache.cachedColor(inactiveColor, context))
        secondIcon.setTextColor(ResCache.cachedColor(activeColor, context))
    }

    /**
     * Allows to unlock component, updates alpha to highlight that it's ready for changes
     */
    fun unlockChange() {
        isClickable = true
        alpha = 1.0f
    }
}
