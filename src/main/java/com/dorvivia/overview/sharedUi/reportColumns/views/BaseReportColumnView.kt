/*
 * Lays out a report column as a FrameLayout whose trailing icon row (drag handle and visibility
 * toggle) is built here, while subclasses supply the title, value and chart views. Callers fill
 * the column with setLabel and setValue, show its state with setVisible and handle toggle taps
 * through onVisibilityToggleClick. Label, value text and value color survive save and restore in a
 * Bundle.
 */
package com.dorvivia.overview.sharedUi.reportColumns.views

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.chart.SimpleChart
import com.dorvivia.overview.sharedUi.helpers.ResCache

/**
 * Subclass property initializers run after this class's init block, so the icon row becomes the
 * first child and is drawn below anything a subclass adds later.
 */
abstract class BaseReportColumnView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val iconsLl = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        // The CENTER_VERTICAL passed here is replaced on the next line by END or CENTER_VERTICAL,
        // which pins the icons to the trailing edge.
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL).apply {
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }
    }
    val dragImage = ImageView(context).apply {
        setImageResource(R.drawable.ic_reorder)
        setColorFilter(ResCache.cachedColor(R.color.label, context), PorterDuff.Mode.SRC_IN)
    }
    val visibilityToggle = ImageView(context).apply {
        setPadding(ResCache.cachedPixels(R.dimen.default_app_padding, context), 0, 0, 0)
        setImageResource(R.drawable.ic_visible)
        setColorFilter(ResCache.cachedColor(R.color.label, context), PorterDuff.Mode.SRC_IN)
        // The lambda is read on each click, so a handler assigned to onVisibilityToggleClick after
        // construction still runs; until one is assigned, taps do nothing.
        setOnClickListener { onVisibilityToggleClick() }
    }
    var onVisibilityToggleClick = {}

    abstract val dorviviaChart: SimpleChart

    abstract val title: TextView

    abstract val value: TextView

    /**
     * Only base-owned views are added here; title, value and dorviviaChart would still be null in
     * SingleLineReportColumnView at this point.
     */
    init {
        iconsLl.let {
            it.addView(dragImage)
            it.addView(visibilityToggle)
        }
        addView(iconsLl)
    }

    fun setLabel(text: CharSequence) {
        title.text = text
    }

    fun setValue(text: CharSequence, color: Int) {
        value.text = text
        setValueColor(color)
    }

    /**
     * Changes only the toggle's icon and tint (accent when visible, light label when hidden); the
     * column's own View visibility is left unchanged.
     */
    fun setVisible(visible: Boolean) {
        if (visible) {
            visibilityToggle.setImageResource(R.drawable.ic_visible)
            visibilityToggle.setColorFilter(ResCache.cachedColor(R.color.colorAccent, context), PorterDuff.Mode.SRC_IN)
        } else {
            visibilityToggle.setImageResource(R.drawable.ic_invisible)
            visibilityToggle.setColorFilter(ResCache.cachedColor(R.color.light_label, context), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Text is stored through toString, so any spans in the label or value are lost on restore;
     * only the value's current text color is kept.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val bundle = Bundle()
        bundle.apply {
            putParcelable(sParent, superState)
            putString(sLabel, title.text.toString())
            putString(sValue, value.text.toString())
            putInt(sValueColor, value.currentTextColor)
        }
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Any state that is not the Bundle written above is dropped, and the parent receives null
        // instead.
        if (state is Bundle) {
            super.onRestoreInstanceState(state.getParcelable(sParent))
            title.text = state.getString(sLabel)
            value.text = state.getString(sValue)
            value.setTextColor(state.getInt(sValueColor))
        } else {
            super.onRestoreInstanceState(null)
        }
    }

    private fun setValueColor(color: Int) {
        value.setTextColor(color)
    }

    /**
     * Maps the sign of a number to a color: 2.5f gives the profit-plus color, -0.1f the
     * profit-minus color, and null, zero or NaN (whose comparisons are all false) the dark font
     * color. The parameter shadows the value property here.
     */
    fun getColor(value: Float?): Int {
        return when {
            value == null -> ResCache.cachedColor(R.color.darkFontColor, context)
            value > 0 -> ResCache.cachedColor(R.color.dorvivia_campaign_profit_plus, context)
            value < 0 -> ResCache.cachedColor(R.color.dorvivia_campaign_profit_minus, context)
            else -> ResCache.cachedColor(R.color.darkFontColor, context)
        }
    }

    // Keys of the saved instance state bundle
    private companion object Key {
        const val sParent = "parent"
        const val sLabel = "label"
        const val sValue = "value"
        const val sValueColor = "valueColor"
    }
}
