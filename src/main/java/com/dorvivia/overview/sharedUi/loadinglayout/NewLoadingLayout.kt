/*
 * A FrameLayout that switches among content, empty, loading and outdated states by attaching or
 * fading an overlay above its own children. Every request goes through changeState, which undoes
 * what the old state added and then sets up the new one. The content state adds nothing, so the
 * wrapped children show through. Loading builds a translucent overlay with a centred loader only
 * on first use, and later only fades it. The current state is saved in a Bundle and restored with
 * it, and touches are swallowed while the empty or loading state is shown.
 */
package com.dorvivia.overview.sharedUi.loadinglayout

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.beltenex.common.R
import com.beltenex.common.framework.dpToPx
import com.beltenex.common.views.loadingLayout.LoadingLayoutInterface

class NewLoadingLayout @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : FrameLayout(ctx, attrs, defStyle), LoadingLayoutInterface {

    companion object {
        /**
         * These codes are stored in the saved Bundle. Content is the starting state, so a fresh
         * layout adds no overlay until another state is requested.
         */
        private const val STATE_EMPTY = 1
        private const val STATE_LOADING = 2
        private const val STATE_CONTENT = 3
        private const val STATE_OUTDATED = 4
    }

    private var emptyInfoView: View
    private var outdatedView: View
    /**
     * The overlay starts fully transparent and joins the layout on the first loading state. Fades
     * then move it between alpha 0 and 1, but it is never removed.
     */
    private var loaderOverlay = FrameLayout(ctx).apply {
        alpha = 0f
        setBackgroundColor(Color.parseColor("#AAFFFFFF"))
    }
    /**
     * This stays null until the first loading state creates it.
     */
    private var loaderView: NewLoaderAnimationView? = null

    private var state = STATE_CONTENT

    /**
     * The empty and outdated views share these params, which fill the layout and centre the view.
     */
    private val myLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT, Gravity.CENTER)
    private val loaderColor: Int

    init {
        // Inflating without attaching means the view becomes a child only when the empty state is
        // entered.
        emptyInfoView = LayoutInflater.from(ctx).inflate(R.layout.empty_view, this, false)

        outdatedView = View(ctx).apply { setBackgroundColor(Color.parseColor("#AAFFFFFF")) }

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingLayout)
        // The tintColor attribute overrides the colour resource used by default.
        loaderColor = typedArray.getColor(R.styleable.LoadingLayout_tintColor, ContextCompat.getColor(ctx, R.color.loader_animation_color))
        typedArray.recycle()

        // FrameLayout skips its own drawing by default, and clearing the flag turns it back on.
        setWillNotDraw(false)
    }

    override fun showContent() = changeState(STATE_CONTENT)

    override fun showEmpty() = changeState(STATE_EMPTY)

    override fun showLoading() = changeState(STATE_LOADING)

    override fun showOutdated() = changeState(STATE_OUTDATED)

    // Touches reach the children only while content or the outdated overlay is shown
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true marks the event handled without passing it on, so taps on content under
        // the empty or loading overlay do nothing.
        return if (listOf(STATE_CONTENT, STATE_OUTDATED).contains(state)) super.dispatchTouchEvent(ev) else true
    }

    override fun onSaveInstanceState(): Parcelable {
        return with(Bundle()) {
            putParcelable("parent", super.onSaveInstanceState())
            putInt("state", state)
            this
        }
    }

    /**
     * The state is applied before the parent's state. A Bundle without the key falls back to
     * empty, and restoring the loading state rebuilds and fades in the loader.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            val parent = state.getParcelable<Parcelable>("parent")
            changeState( state.getInt("state", STATE_EMPTY))
            super.onRestoreInstanceState(parent)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * The old empty view is detached first. The new one is attached at once only if the empty
     * state is showing, and otherwise on the next switch to empty.
     */
    override fun setCustomEmptyView(customViewResId: Int) {
        removeEmptyView()

        emptyInfoView = LayoutInflater.from(context).inflate(customViewResId, this, false)

        if (state == STATE_EMPTY) addEmptyView()
    }

    override fun setCustomOutdatedView(customViewResId: Int) {
        removeOutdatedView()

        outdatedView = LayoutInflater.from(context).inflate(customViewResId, this, false).apply {
            // The root is made non-clickable and non-focusable, so it does not itself take the
            // taps that the outdated state lets through.
            isClickable = false
            isFocusable = false
        }

        if (state == STATE_OUTDATED) addOutdatedView()
    }

    /**
     * The early return stops a repeated request from adding a view that already has a parent,
     * which addView rejects, or from restarting the fades. For example, going from loading to
     * outdated fades the loader out and then adds the outdated view. Content has no branch because
     * it attaches nothing.
     */
    private fun changeState(to: Int) {
        if (state == to) return

        val from = state
        // The state is updated before the views change, so touch handling follows the new state at
        // once.
        state = to

        when(from) {
            STATE_EMPTY -> removeEmptyView()
            STATE_LOADING -> hideLoader()
            STATE_OUTDATED -> removeOutdatedView()
        }

        when(to) {
            STATE_EMPTY -> addEmptyView()
            STATE_LOADING -> showLoader()
            STATE_OUTDATED -> addOutdatedView()
        }
    }

    private fun removeEmptyView() {
        removeView(emptyInfoView)
    }

    private fun removeOutdatedView() {
        removeView(outdatedView)
    }

    private fun addEmptyView() {
        addView(emptyInfoView, myLayoutParams)
    }

    private fun addOutdatedView() {
        addView(outdatedView, myLayoutParams)
    }

    /**
     * A fade-out takes 200 ms and a fade-in takes 800 ms; a null view is skipped.
     */
    private fun fadeViewOut(view: View?) = view?.animate()?.alpha(0f)?.setDuration(200)?.start()

    private fun fadeViewIn(view: View?) = view?.animate()?.alpha(1f)?.setDuration(800)?.start()

    /**
     * The overlay and loader stay attached afterwards; only their alpha and the loader's
     * visibility change.
     */
    private fun hideLoader() {
        fadeViewOut(loaderOverlay)
        loaderView?.fadeOut()
    }

    private fun showLoader() {
        addLoaderViewToLayout()
        fadeViewIn(loaderOverlay)
        loaderView?.fadeIn()
    }

    private fun addLoaderViewToLayout() {
        // The loader is built once and starts GONE until its fadeIn makes it visible. It is tinted
        // with the configured colour in DARKEN mode.
        if (loaderView == null) {
            loaderView = NewLoaderAnimationView(context).apply {
                visibility = View.GONE
                alpha = 1f
                tintColor(loaderColor, PorterDuff.Mode.DARKEN)
            }
            // The loader is a 100 dp square centred in the overlay. The overlay fills the layout
            // and is added after the existing children, so it draws above them.
            loaderOverlay.addView(loaderView, FrameLayout.LayoutParams(context.dpToPx(100), context.dpToPx(100), Gravity.CENTER))
            addView(loaderOverlay, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }


}
