/*
 * Wraps any child views in a content container under a header, and collapses or expands that
 * container when the header is tapped or when collapse and expand are called. The constructor
 * inflates the container layout into the frame. It then reads styled attributes for the title,
 * collapsibility, header backgrounds, text style and an optional tinted icon. A private state
 * property is the single switch: its setter ignores repeated values and otherwise runs
 * updateViewState, which drives the content, the header background and the arrow rotation. The
 * addView override sends children into the content container.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.content.Context
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.helpers.collapse
import com.dorvivia.overview.sharedUi.helpers.expand
import kotlinx.android.synthetic.main.collapsable_layout_container.view.*

/**
 * Class representing a [FrameLayout] which can be collapsed.
 *
 * CollapsableFrameLayout is intended to display any views it's been provided. Use it like a normal [FrameLayout]:
 * children passed to [addView] are placed inside its content container, below a header that collapses and expands them.
 **/
class CollapsableFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val backgroundRes: Int                  // Header background while expanded.
    private val backgroundResCollapsed: Int         // Header background while collapsed.

    init {
        // Inflation must come first, because every later step looks up header, title, icon and
        // content from this layout.
        LayoutInflater.from(context).inflate(R.layout.collapsable_layout_container, this)
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.CollapsableFrameLayout, defStyleAttr, 0)
        updateTitle(title = attributes.getString(R.styleable.CollapsableFrameLayout_title) ?: "")
        setCollapsable(attributes.getBoolean(R.styleable.CollapsableFrameLayout_collapsable, true))
        backgroundRes = attributes.getResourceId(R.styleable.CollapsableFrameLayout_header_background, R.drawable.section_first_item_with_outline_dark)
        backgroundResCollapsed = attributes.getResourceId(R.styleable.CollapsableFrameLayout_header_background_collapsed, R.drawable.section_single_item_with_outline_dark)
        header.setBackgroundResource(backgroundRes)
        val headerStyle = attributes.getResourceId(R.styleable.CollapsableFrameLayout_header_style, R.style.text_small_label)
        title.setTextAppearance(title.context, headerStyle)
        // The icon's visibility is only changed when a header_icon drawable is set; the tint falls
        // back to porter_black when header_icon_tint is absent.
        attributes.getDrawable(R.styleable.CollapsableFrameLayout_header_icon)?.run {
            icon.visibility = View.VISIBLE
            icon.setImageDrawable(this)
            val color = attributes.getResourceId(R.styleable.CollapsableFrameLayout_header_icon_tint, R.color.porter_black)
            icon.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN)
        }
        // Recycled only after the last attribute read, since the TypedArray can't be read
        // afterwards.
        attributes.recycle()
        val labelExpandImage = labelExpandIcon
        // Matches the arrow to the initial EXPANDED state, because the state setter never runs for
        // the initial value.
        labelExpandImage.rotation = 180f
    }

    private var state: State = State.EXPANDED
        set(value) {
            // Repeated collapse or expand calls return here, so no animation restarts.
            if (value == field) {
                return
            }
            // The view is updated before field changes, so updateViewState takes the new value as
            // a parameter rather than reading state.
            updateViewState(value)
            field = value
        }

    private fun setCollapsable(collapsable: Boolean) {
        if (collapsable) {
            header.setOnClickListener { switchState() }
            labelExpandIcon.visibility = View.VISIBLE
        } else {
            header.setOnClickListener { }
            labelExpandIcon.visibility = View.GONE
        }
    }

    private enum class State {
        COLLAPSED,
        EXPANDED
    }

    private fun switchState() {
        val newState = when (state) {
            State.COLLAPSED -> State.EXPANDED
            State.EXPANDED  -> State.COLLAPSED
        }
        state = newState
    }

    private fun updateViewState(state: State) {
        when (state) {
            State.COLLAPSED -> {
                // The collapsed background is applied inside the then callback handed to collapse,
                // so it switches when that helper calls it, while the arrow turns at once.
                content.collapse(then = {
                    header.setBackgroundResource(backgroundResCollapsed)
                })
                labelExpandIcon.rotation = 0f
            }
            State.EXPANDED  -> {
                content.expand()
                header.setBackgroundResource(backgroundRes)
                labelExpandIcon.rotation = 180f
            }
        }
    }

    /**
     * Hook changing behavior of adding views children, so that view is added to Container
     */
    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        // If content can't be found yet, as while init inflates the container layout into this
        // frame, the child is added to the frame itself.
        content?.addView(child, params) ?: super.addView(child, params)
    }

    fun collapse() {
        state = State.COLLAPSED
    }

    fun expand() {
        state = State.EXPANDED
    }

    fun updateTitle(title: String) {
        this.title.text = title
    }
}
