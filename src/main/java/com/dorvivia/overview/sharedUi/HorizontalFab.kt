/*
 * Builds a rounded accent button from the view_grouping_fab layout, inflated into itself, that
 * shows a row of icons, a title and an expand arrow. Both updateContent overloads empty the icon
 * row before adding new images and then set the title. updateExpandedIcon picks the arrow's
 * direction, and expandIconVisible shows or hides the arrow.
 */
package com.dorvivia.overview.sharedUi

import android.content.Context
import android.graphics.PorterDuff
import android.support.annotation.DrawableRes
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.joanzapata.iconify.Icon
import com.joanzapata.iconify.IconDrawable
import com.dorvivia.overview.sharedUi.helpers.ResCache
import com.dorvivia.overview.sharedUi.helpers.cachedPixels

class HorizontalFab @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Read once at construction; every icon added later through the Icon overload uses this
     * colour.
     */
    private val iconColor = ResCache.cachedColor(R.color.grouping_fab_content, context)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_grouping_fab, this)
        setBackgroundResource(R.drawable.button_accent_circle_rounded)
    }

    /**
     * Initialised after the init block has inflated the layout; declared above it, findViewById
     * would find no expandIcon yet.
     */
    var expandIconVisible: Boolean = findViewById<AppCompatImageView>(R.id.expandIcon).visibility == View.VISIBLE
        set(value) {
            field = value
            // Hiding uses INVISIBLE rather than GONE, so the arrow keeps its space and the title
            // does not shift.
            findViewById<AppCompatImageView>(R.id.expandIcon).visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    fun updateContent(icons: List<Icon>,
                      title: String) {
        findViewById<LinearLayout>(R.id.iconImages).removeAllViews()
        // An empty list leaves the row empty and only the title shown.
        icons.forEach {
            val iconView = ImageView(context)
            val lparams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Right padding separates neighbouring icons; the last one keeps it too.
            iconView.setPadding(0, 0, cachedPixels(iconView.context, R.dimen.half_default_app_padding), 0)
            iconView.layoutParams = lparams
            iconView.setImageDrawable(IconDrawable(context, it)
                    .color(iconColor)
                    .sizeRes(R.dimen.group_by_selector_icon_size))
            findViewById<LinearLayout>(R.id.iconImages).addView(iconView)
        }
        findViewById<TextView>(R.id.name).text = title
    }

    fun updateExpandedIcon(expanded: Boolean) {
        // Expanded shows the downward tick, collapsed the upward one.
        val icon = if (expanded) R.drawable.ic_tick_down else R.drawable.ic_tick_up
        findViewById<AppCompatImageView>(R.id.expandIcon).setImageResource(icon)
    }

    fun updateContent(@DrawableRes icon: Int, title: String) {
        findViewById<LinearLayout>(R.id.iconImages).removeAllViews()
        // SRC_IN replaces the drawable's own colours with porcelain white while keeping its shape.
        val icon = context.getDrawable(icon)?.apply {
            setTint(ResCache.cachedColor(R.color.porcelain_white, context))
            setTintMode(PorterDuff.Mode.SRC_IN)
        }
        val iconView = ImageView(context)
        val dimension = cachedPixels(iconView.context, R.dimen.group_by_selector_icon_size)
        // The square is sized from group_by_selector_icon_size, and CENTER_INSIDE scales larger
        // drawables down to fit without cropping.
        iconView.layoutParams = LinearLayout.LayoutParams(dimension, dimension)
        iconView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        iconView.setImageDrawable(icon)
        findViewById<LinearLayout>(R.id.iconImages).addView(iconView)
        findViewById<TextView>(R.id.name).text = title
    }
}
