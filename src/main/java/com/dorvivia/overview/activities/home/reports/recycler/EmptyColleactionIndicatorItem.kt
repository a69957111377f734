/*
 * A FrameLayout that inflates the empty-collection layout into itself, so it can stand as a list
 * row when a section has no items.
 */
package com.dorvivia.overview.activities.home.reports.recycler

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.dorvivia.overview.R

class EmptyColleactionIndicatorItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.view_recent_report_empty_collection, this)
        // The frame carries RecyclerView params itself (full width, wrap height), since inflating
        // into it sets none on the frame.
        layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }
}
