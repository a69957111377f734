@file:JvmName("ViewAnimationsKt")

package com.dorvivia.overview.sharedUi.helpers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import java.util.WeakHashMap

private const val FADE_DURATION = 200L
private const val HEIGHT_DURATION = 300L
private const val SLIDE_DISTANCE_DP = 24f

/**
 * A height animation in progress and the layout height the view had before it began, which is
 * given back when the animation ends.
 */
private class HeightAnimation(val animator: Animator, val layoutHeight: Int)

private val heightAnimations = WeakHashMap<View, HeightAnimation>()

/**
 * Shows the view and grows it from its current height (0 when it isn't visible) to its full
 * height. With withFade it also fades in. then runs once it is fully open.
 */
fun View.expand(interpolator: Interpolator = AccelerateDecelerateInterpolator(),
                withFade: Boolean = false,
                then: () -> Unit = {}) {
    val startHeight = if (visibility == View.VISIBLE) height else 0
    val layoutHeight = stopHeightAnimation()
    val targetHeight = if (layoutHeight > 0) layoutHeight else wrapContentHeight()
    if (withFade && visibility != View.VISIBLE) alpha = 0f
    setLayoutHeight(startHeight)
    visibility = View.VISIBLE

    animateHeight(startHeight, targetHeight, layoutHeight, interpolator, withFade, 1f) {
        then()
    }
}

/**
 * Shrinks the view to nothing, then hides it (GONE) and runs then. With withFade it also fades out.
 */
fun View.collapse(withFade: Boolean = false, then: () -> Unit = {}) {
    val startHeight = if (visibility == View.VISIBLE) height else 0
    val layoutHeight = stopHeightAnimation()

    animateHeight(startHeight, 0, layoutHeight, AccelerateDecelerateInterpolator(), withFade, 0f) {
        visibility = View.GONE
        alpha = 1f
        then()
    }
}

/**
 * Shows the view, fading it in from transparent.
 */
fun View.appearWithFadeIn() {
    animate().cancel()
    if (visibility != View.VISIBLE) {
        alpha = 0f
        visibility = View.VISIBLE
    }
    animate().alpha(1f).setDuration(FADE_DURATION).setListener(null)
}

/**
 * Fades the view out and leaves it INVISIBLE (keeping its space), then runs then. A view that
 * isn't visible only runs then.
 */
fun View.disappearWithFadeOut(then: () -> Unit = {}) {
    animate().cancel()
    if (visibility != View.VISIBLE) {
        then()
        return
    }
    animate().alpha(0f).setDuration(FADE_DURATION).setListener(null).withEndAction {
        visibility = View.INVISIBLE
        alpha = 1f
        then()
    }
}

/**
 * Shows the view, sliding it up from below while it fades in.
 */
fun View.appearUp() {
    animate().cancel()
    if (visibility != View.VISIBLE) {
        alpha = 0f
        translationY = slideDistance()
        visibility = View.VISIBLE
    }
    animate().alpha(1f).translationY(0f).setDuration(HEIGHT_DURATION).setListener(null)
}

/**
 * Slides the view down while it fades out and leaves it INVISIBLE, keeping its space.
 */
fun View.disappearDown() {
    animate().cancel()
    if (visibility != View.VISIBLE) return
    animate().alpha(0f).translationY(slideDistance()).setDuration(HEIGHT_DURATION).setListener(null).withEndAction {
        visibility = View.INVISIBLE
        alpha = 1f
        translationY = 0f
    }
}

private fun View.slideDistance(): Float =
        if (height > 0) height.toFloat()
        else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SLIDE_DISTANCE_DP, resources.displayMetrics)

/**
 * Cancels a running height animation and returns the layout height the view had before it.
 */
private fun View.stopHeightAnimation(): Int {
    val running = heightAnimations.remove(this) ?: return layoutParams.height
    running.animator.cancel()
    return running.layoutHeight
}

private fun View.animateHeight(from: Int, to: Int, layoutHeight: Int, interpolator: Interpolator,
                               withFade: Boolean, targetAlpha: Float, onEnd: () -> Unit) {
    val startAlpha = alpha
    val animator = ValueAnimator.ofInt(from, to).apply {
        duration = HEIGHT_DURATION
        this.interpolator = interpolator
        addUpdateListener {
            setLayoutHeight(it.animatedValue as Int)
            if (withFade) alpha = startAlpha + (targetAlpha - startAlpha) * it.animatedFraction
        }
        addListener(object : AnimatorListenerAdapter() {
            private var cancelled = false

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            // A cancelled animation was replaced by another, which finishes the view instead.
            override fun onAnimationEnd(animation: Animator) {
                if (cancelled) return
                heightAnimations.remove(this@animateHeight)
                setLayoutHeight(layoutHeight)
                if (withFade) alpha = targetAlpha
                onEnd()
            }
        })
    }
    heightAnimations[this] = HeightAnimation(animator, layoutHeight)
    animator.start()
}

private fun View.setLayoutHeight(value: Int) {
    layoutParams?.let {
        it.height = value
        layoutParams = it
    }
}

/**
 * The height the view takes with wrap_content at its current width, or at its parent's width
 * when it hasn't been laid out yet.
 */
private fun View.wrapContentHeight(): Int {
    val parentWidth = (parent as? ViewGroup)?.let { it.width - it.paddingLeft - it.paddingRight } ?: 0
    val measureWidth = if (width > 0) width else parentWidth
    val widthSpec = if (measureWidth > 0) View.MeasureSpec.makeMeasureSpec(measureWidth, View.MeasureSpec.EXACTLY)
    else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    return measuredHeight
}
