/*
 * A FrameLayout that inflates view_range_bar and moves between hidden, collapsed and expanded,
 * animating the change and keeping expandToggle's selected flag in step. Collapsed shows
 * detailsContainer, and expanded shows rangeSelectionView. Entering collapsed or expanded calls
 * onCollapse or onExpand. Going to hidden calls neither. The bar starts collapsed.
 */
package com.dorvivia.overview.views.rangeToolbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout

import com.dorvivia.overview.R
import com.dorvivia.overview.sharedUi.helpers.appearUp
import com.dorvivia.overview.sharedUi.helpers.collapse
import com.dorvivia.overview.sharedUi.helpers.disappearDown
import com.dorvivia.overview.sharedUi.helpers.expand

import kotlinx.android.synthetic.main.view_range_bar.view.*

class RangeBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class State {
        HIDDEN, COLLAPSED, EXPANDED
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_range_bar, this)
    }

    private var state = State.COLLAPSED

    // Setting the current state again does nothing. Leaving hidden sets the children's visibility
    // without animation and expands the whole bar. Going to hidden collapses the whole bar and
    // leaves the children as they are. state changes only after the transition has run.
    var expandState: State
        get() = state
        set(newState) {
            if (newState == state) return
            when (state to newState) {
                State.HIDDEN to State.COLLAPSED -> {
                    rangeSelectionView.visibility = View.GONE
                    detailsContainer.visibility = View.VISIBLE
                    expand()
                    expandToggle.isSelected = false
                    onCollapse()
                }
                State.HIDDEN to State.EXPANDED -> {
                    rangeSelectionView.visibility = View.VISIBLE
                    detailsContainer.visibility = View.GONE
                    expand()
                    expandToggle.isSelected = true
                    onExpand()
                }
                State.COLLAPSED to State.HIDDEN -> collapse()
                State.COLLAPSED to State.EXPANDED -> {
                    rangeSelectionView.expand(OvershootInterpolator(), true)
                    detailsContainer.disappearDown()
                    expandToggle.isSelected = true
                    onExpand()
                }
                State.EXPANDED to State.COLLAPSED -> {
                    rangeSelectionView.collapse(withFade = true)
                    detailsContainer.appearUp()
                    expandToggle.isSelected = false
                    onCollapse()
                }
                State.EXPANDED to State.HIDDEN -> collapse()
            }

            state = newState
        }

    // Hooks set by the owner, with no-op defaults.
    var onExpand: () -> Unit = {}
    var onCollapse: () -> Unit = {}
}
