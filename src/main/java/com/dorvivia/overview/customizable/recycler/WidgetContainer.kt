/*
 * Vertical card that inflates widget_container into itself and offers switches for the title,
 * loading and empty states. The more button forwards to onMoreClick, which can be reassigned after
 * construction because the listener reads the property at click time. setEmpty toggles the content
 * and empty frames together, so exactly one of the two is visible.
 */
package com.dorvivia.overview.customizable.recycler

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dorvivia.overview.customizable.R
import com.dorvivia.overview.sharedUi.helpers.ResCache

open class WidgetContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var onMoreClick: (View) -> Unit = { _ -> }

    val isLoading: Boolean
    val isEmpty: Boolean

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_container, this)
        setBackgroundResource(R.drawable.section_single_item_with_outline)
        orientation = LinearLayout.VERTICAL
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            val margin = ResCache.cachedPixels(R.dimen.default_app_padding, context)
            // Full padding on the sides but half above and below, so two stacked containers end up
            // one full padding apart.
            setMargins(margin, margin / 2, margin, margin / 2)
        }
        findViewById<ImageView>(R.id.more).setOnClickListener { onMoreClick(findViewById<ImageView>(R.id.more)) }
        // Both flags are read once, here, from the visibilities the inflated layout starts with.
        isLoading = findViewById<ProgressBar>(R.id.loader).visibility == View.VISIBLE
        isEmpty = findViewById<FrameLayout>(R.id.content).visibility == View.GONE &&
            findViewById<FrameLayout>(R.id.emptyView).visibility == View.VISIBLE
    }

    fun setTitle(text: String) {
        findViewById<TextView>(R.id.title).text = text
    }

    fun setLoading(value: Boolean) {
        // INVISIBLE rather than GONE keeps the loader's space, so toggling the loading state does
        // not change the layout's size.
        findViewById<ProgressBar>(R.id.loader).visibility = if (value) View.VISIBLE else View.INVISIBLE
    }

    fun setEmpty(value: Boolean) {
        findViewById<FrameLayout>(R.id.content).visibility = if (value) View.GONE else View.VISIBLE
        findViewById<FrameLayout>(R.id.emptyView).visibility = if (value) View.VISIBLE else View.GONE
    }
}
