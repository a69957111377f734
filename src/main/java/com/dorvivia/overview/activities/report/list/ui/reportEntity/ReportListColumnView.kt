/*
 * Shows one report column as a label stacked above a single-line value, and colors the value by
 * the sign of a number. Callers set the title, the label weight and the value through the public
 * methods. clear only empties the two texts and keeps the current typeface and color, so a later
 * setValue has to set them again.
 */
package com.dorvivia.overview.activities.report.list.ui.reportEntity

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvivia.overview.R
import com.dorvivia.overview.sharedUi.helpers.ResCache

class ReportListColumnView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The label stays on one line and is cut off with an ellipsis at the end, so a long title
     * never wraps.
     */
    private val labelTv: TextView = TextView(context).apply {
        maxLines = 1
        setTextAppearance(context, R.style.text_small_label)
        ellipsize = TextUtils.TruncateAt.END
    }
    /**
     * The value is also limited to one line, but it has no ellipsize set.
     */
    private val valueTv: TextView = TextView(context).apply {
        maxLines = 1
        setTextAppearance(context, R.style.text_small)
    }

    init {
        addView(labelTv)
        addView(valueTv)
        orientation = VERTICAL
        // These FrameLayout params fill the parent's width, wrap the content's height and center
        // the view vertically. The same cached dimension is used for both the top and bottom
        // margin and the top and bottom padding.
        layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL
        ).apply {
            val margin = ResCache.cachedPixels(R.dimen.totals_item_small_space, context)
            setMargins(0, margin, 0, margin)
            // applied to the view itself, not to the layout params
            setPadding(0, margin, 0, margin)
        }
    }

    /**
     * A positive value gives profit_plus and a negative value gives profit_minus. Zero or null
     * falls back to darkFontColor. For example, -3.5f picks profit_minus.
     */
    private fun getColor(value: Float?): Int = value?.let {
        when {
            it > 0f -> ResCache.cachedColor(R.color.dorvivia_campaign_profit_plus, context)
            it < 0f -> ResCache.cachedColor(R.color.dorvivia_campaign_profit_minus, context)
            else -> ResCache.cachedColor(R.color.darkFontColor, context)
        }
    } ?: ResCache.cachedColor(R.color.darkFontColor, context)

    fun clear() {
        labelTv.text = ""
        valueTv.text = ""
    }

    /**
     * A null family makes the label use the default typeface in bold or normal style, so any
     * custom font family on the label is replaced.
     */
    fun setLabelBold(bold: Boolean) {
        labelTv.setTypeface(null, if (bold) Typeface.BOLD else Typeface.NORMAL)
    }

    fun setTitle(title: String) {
        labelTv.text = title
    }

    /**
     * An empty value shows "Unknown" in italics. Otherwise the text is shown in normal style. The
     * color comes from the sign of floatValue, so the default 0f gives the dark font color, and
     * setValue("12%", 0.12f) gives profit_plus.
     */
    fun setValue(value: String, floatValue: Float = 0f) {
        if (TextUtils.isEmpty(value)) {
            valueTv.text = "Unknown"
            // Italic is built on top of the current typeface, and the non-empty branch resets it
            // to NORMAL with Typeface.create.
            valueTv.setTypeface(valueTv.typeface, Typeface.ITALIC)
        } else {
            valueTv.text = value
            valueTv.typeface = Typeface.create(valueTv.typeface, Typeface.NORMAL)
        }
        valueTv.setTextColor(getColor(floatValue))
    }

    /**
     * This overload uses the caller's color as given and has no fallback for empty text.
     */
    fun setValue(value: String, color: Int) {
        valueTv.text = value
        valueTv.typeface = Typeface.create(valueTv.typeface, Typeface.NORMAL)
        valueTv.setTextColor(color)
    }
}
