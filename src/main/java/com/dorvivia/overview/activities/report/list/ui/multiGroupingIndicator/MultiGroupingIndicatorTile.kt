/*
 * Frame layout that inflates the multi-grouping indicator layout and exposes its text view's
 * contents as the groupings string.
 */
package com.dorvivia.overview.activities.report.list.ui.multiGroupingIndicator

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.dorvivia.overview.R

class MultiGroupingIndicatorTile @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_multi_grouping_indicator, this)
    }


    /**
     * Both accessors look the text view up on each access; the getter returns the current text as
     * a String, so it reads back whatever the setter or the layout put there.
     */
    var groupings: String
        get() = findViewById<TextView>(R.id.groupingsTextView).text.toString()

        set(value) {
            findViewById<TextView>(R.id.groupingsTextView).text = value
        }

}
