/*
 * Layers a state display over the children of a FrameLayout: an inflated empty view, a fading
 * loader overlay built on first use, or a translucent outdated view, with no layer for content.
 * Every show call goes through changeState, which tears down the current layer before building the
 * next. Touches are swallowed while empty or loading. The state is saved in a Bundle beside the
 * parent's and replayed on restore.
 */
package com.beltenex.common.views.loadingLayout

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.beltenex.common.R
import com.beltenex.common.framework.dpToPx
import com.beltenex.common.views.widgets.LoaderAnimationView

class LoadingLayout @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(ctx, attrs, defStyle), LoadingLayoutInterface {


    /**
     * These codes are written to the saved Bundle and read back on restore, so changing a value
     * changes how saved state is read.
     */
    companion object {
        private const val STATE_EMPTY = 1
        private const val STATE_LOADING = 2
        private const val STATE_CONTENT = 3
        private const val STATE_OUTDATED = 4
    }

    /**
     * Starts fully transparent; showLoader and hideLoader only animate its alpha, and once
     * attached it stays in the hierarchy.
     */
    private var loaderOverlay: FrameLayout = FrameLayout(ctx).apply {
        alpha = 0.0f
        setBackgroundColor(Color.parseColor("#AAFFFFFF"))
    }
    private var emptyInfoView: View = LayoutInflater.from(ctx).inflate(R.layout.empty_view, this, false)
    private var outdatedView: View = View(ctx).apply {
        setBackgroundColor(Color.parseColor("#AAFFFFFF"))
    }
    private var loaderView: LoaderAnimationView? = null
    /**
     * Starts as content, which has no layer, so a fresh layout shows just its children.
     */
    private var state: Int = STATE_CONTENT
    private val layerViewLp = LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER)
    private val loaderColor: Int

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingLayout)
        loaderColor = typedArray.getColor(R.styleable.LoadingLayout_tintColor, ContextCompat.getColor(ctx, R.color.loader_animation_color))
        typedArray.recycle()

        setWillNotDraw(false)
    }

    private fun addEmptyView() {
        addView(emptyInfoView, layerViewLp)
    }

    private fun addLoaderViewToLayout() {
        // The loader and overlay are built and added on the first showLoader only; later calls
        // reuse them.
        if (loaderView == null) {
            loaderView = LoaderAnimationView(context).apply {
                visibility = View.GONE
                alpha = 1.0f
                tintColor(loaderColor, PorterDuff.Mode.DARKEN)
            }.also {
                val width = context.dpToPx(100)
                val height = context.dpToPx(100)
                val frameLayoutParams = LayoutParams(width, height, Gravity.CENTER)
                loaderOverlay.addView(it, frameLayoutParams)
            }
            addView(loaderOverlay, LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
    }

    private fun addOutdatedView() {
        addView(outdatedView, layerViewLp)
    }

    private fun changeState(to: Int) {
        // Repeating the current state returns early, so no layer is added twice. For example,
        // going from loading to empty fades the overlay out over 200 ms, then adds the empty view.
        if (state == to) return
        when (state) {
            STATE_EMPTY -> removeEmptyView()
            STATE_LOADING -> hideLoader()
            STATE_OUTDATED -> removeOutdatedView()
        }
        state = to
        when (to) {
            STATE_EMPTY -> addEmptyView()
            STATE_LOADING -> showLoader()
            STATE_OUTDATED -> addOutdatedView()
        }
    }

    private fun fadeViewIn(view: View?) {
        view?.animate()?.alpha(1.0f)?.setDuration(800)?.start()
    }

    private fun fadeViewOut(view: View?) {
        view?.animate()?.alpha(0.0f)?.setDuration(200)?.start()
    }

    private fun hideLoader() {
        // The overlay stays attached; a later showLoader fades the same one back in over 800 ms.
        fadeViewOut(loaderOverlay)
        loaderView?.fadeOut()
    }

    private fun removeEmptyView() {
        removeView(emptyInfoView)
    }

    private fun removeOutdatedView() {
        removeView(outdatedView)
    }

    private fun showLoader() {
        addLoaderViewToLayout()
        fadeViewIn(loaderOverlay)
        loaderView?.fadeIn()
    }

    // Touches only reach the children while content or the outdated overlay is shown.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (listOf(STATE_CONTENT, STATE_OUTDATED).contains(state)) super.dispatchTouchEvent(ev) else true
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is Bundle) {
            val parentState = state.getParcelable<Parcelable>("parent")
            // A missing key falls back to empty; a saved content state does nothing, since the
            // layout already starts there.
            changeState(state.getInt("state", STATE_EMPTY))
            super.onRestoreInstanceState(parentState)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Wraps the parent's state under "parent" so onRestoreInstanceState can unpack both.
     */
    override fun onSaveInstanceState(): Parcelable =
            Bundle().apply {
                putParcelable("parent", super.onSaveInstanceState())
                putInt("state", state)
            }

    override fun setCustomEmptyView(@LayoutRes customViewResId: Int) {
        // The old view is removed before the swap, and the new one is added only if empty is
        // showing; otherwise the next showEmpty adds it.
        removeEmptyView()
        emptyInfoView = LayoutInflater.from(context).inflate(customViewResId, this, false)
        if (state == STATE_EMPTY) {
            addEmptyView()
        }
    }

    override fun setCustomOutdatedView(@LayoutRes customViewResId: Int) {
        removeOutdatedView()
        outdatedView = LayoutInflater.from(context).inflate(customViewResId, this, false).apply {
            // Cleared so the overlay does not consume touches, which dispatchTouchEvent still
            // passes through in the outdated state, letting the content beneath respond.
            isClickable = false
            isFocusable = false
        }
        if (state == STATE_OUTDATED) {
            addOutdatedView()
        }
    }

    override fun showContent() {
        changeState(STATE_CONTENT)
    }

    override fun showEmpty() {
        changeState(STATE_EMPTY)
    }

    override fun showLoading() {
        changeState(STATE_LOADING)
    }

    override fun showOutdated() {
        changeState(STATE_OUTDATED)
    }
}
