package com.dorvivia.overview.activities.navigation

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.design.widget.BottomNavigationView
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.dorvivia.overview.R
import com.dorvivia.overview.activities.home.PageDefinition

/**
 * The bottom navigation bar shared by the home, report, detail, settings and wrapper screens. Its
 * menu holds one item per PageDefinition, in declaration order.
 */
open class NavigationDisplay(val bottomNav: BottomNavigationView) {

    var onItemSelected: (PageDefinition) -> Unit = {}

    /**
     * Created on the first positive count and kept on the inbox item afterwards.
     */
    private var inboxBadge: TextView? = null

    /**
     * Number of unseen notifications shown on the inbox item; 0 hides the badge.
     */
    var unseenCount: Int = 0
        set(value) {
            field = value
            if (value > 0) {
                badge()?.apply {
                    text = if (value > MAX_SHOWN_COUNT) "$MAX_SHOWN_COUNT+" else value.toString()
                    visibility = View.VISIBLE
                }
            } else {
                inboxBadge?.visibility = View.GONE
            }
        }

    fun init() {
        // Every tap is passed on, a tap on the checked item too. Returning true checks the item.
        bottomNav.setOnNavigationItemSelectedListener { item ->
            onItemSelected(PageDefinition.fromMenuItemId(item.itemId))
            true
        }
    }

    /**
     * Checks the item of this page without reporting it as a tap.
     */
    fun select(page: PageDefinition) {
        bottomNav.menu.findItem(page.menuItemId)?.isChecked = true
    }

    private fun badge(): TextView? {
        inboxBadge?.let { return it }
        val index = (0 until bottomNav.menu.size()).firstOrNull {
            bottomNav.menu.getItem(it).itemId == PageDefinition.INBOX.menuItemId
        } ?: return null
        // The first child of the bar is the menu view, which holds one item view per menu item.
        val itemView = ((bottomNav.getChildAt(0) as? ViewGroup)?.getChildAt(index) as? FrameLayout) ?: return null
        val context = bottomNav.context
        val metrics = context.resources.displayMetrics
        fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics).toInt()

        return TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            gravity = Gravity.CENTER
            minWidth = dp(16f)
            minHeight = dp(16f)
            setPadding(dp(4f), 0, dp(4f), 0)
            background = GradientDrawable().apply {
                cornerRadius = dp(8f).toFloat()
                setColor(ContextCompat.getColor(context, R.color.colorAccent))
            }
            // Top centre of the item, moved right so it sits on the icon's upper right corner.
            layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply {
                leftMargin = dp(18f)
                topMargin = dp(4f)
            }
            itemView.addView(this)
            inboxBadge = this
        }
    }

    companion object {
        private const val MAX_SHOWN_COUNT = 99
    }
}
