/*
 * Gives an activity an entrance and exit animation chosen from its launch intent's extras: a
 * circular reveal from a given point, a system fade, or none. An implementer supplies only the
 * activity. The two type properties read the extras on every access. initRevelation plays the
 * entrance and finishAfterUnRevelation plays the exit, then finishes. For the circle, the content
 * root grows from radius zero after its first layout, and on exit it shrinks back to zero before
 * the activity finishes with window animations turned off.
 */
package com.dorvivia.overview.sharedUi.helpers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import kotlin.math.max

import timber.log.Timber

interface ActivityRevelationHelper {

    /**
     * Picks how the activity appears or disappears; NONE means no matching extras were found.
     */
    enum class Type {
        NONE,
        CIRCLE,
        FADE
    }

    companion object {
        const val EXTRA_CIRCULAR_REVEAL_X = "EXTRA_CIRCULAR_REVEAL_X"
        const val EXTRA_CIRCULAR_REVEAL_Y = "EXTRA_CIRCULAR_REVEAL_Y"
        const val EXTRA_CIRCULAR_UNREVEAL_X = "EXTRA_CIRCULAR_UNREVEAL_X"
        const val EXTRA_CIRCULAR_UNREVEAL_Y = "EXTRA_CIRCULAR_UNREVEAL_Y"
        const val EXTRA_FADE_REVEAL = "EXTRA_FADE_REVEAL"
        const val EXTRA_FADE_UNREVEAL = "EXTRA_FADE_UNREVEAL"
        /**
         * Length in milliseconds of both the circular reveal and the circular un-reveal.
         */
        private const val ANIMATION_DURATION = 400L
    }

    val activity: Activity
    /**
     * CIRCLE needs both coordinate extras and is checked before FADE, so an intent carrying both
     * kinds gets the circle.
     */
    val revelationType: Type
        get() = when {
            activity.intent.hasExtra(EXTRA_CIRCULAR_REVEAL_X) &&
                    activity.intent.hasExtra(EXTRA_CIRCULAR_REVEAL_Y) ->
                Type.CIRCLE
            activity.intent.hasExtra(EXTRA_FADE_REVEAL) -> Type.FADE
            else -> Type.NONE
        }
    /**
     * Same rule as revelationType, but read from the exit extras, which are set independently of
     * the entrance ones.
     */
    val unrevelationType: Type
        get() = when {
            activity.intent.hasExtra(EXTRA_CIRCULAR_UNREVEAL_X) &&
                    activity.intent.hasExtra(EXTRA_CIRCULAR_UNREVEAL_Y) ->
                Type.CIRCLE
            activity.intent.hasExtra(EXTRA_FADE_UNREVEAL) -> Type.FADE
            else -> Type.NONE
        }
    private val content: ViewGroup
        get() = activity.findViewById(android.R.id.content)

    /**
     * The CIRCLE path only schedules the animation, which runs after the next layout pass, once
     * content has a size.
     */
    fun initRevelation() {
        when (revelationType) {
            Type.NONE -> Timber.d("No revelation to perform")
            Type.CIRCLE -> launchRevealAnimation {
                val origin = circleRevelationOrigin()
                revealActivityWithCircle(origin.first,  origin.second, content)
            }
            // FADE overrides the pending window transition instead of animating a view.
            Type.FADE -> activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    /**
     * afterTransition matters only on the NONE path: the circle path always ends through
     * finishAfterTransition, and FADE calls plain finish.
     */
    fun finishAfterUnRevelation(afterTransition: Boolean = false) {
        when (unrevelationType) {
            Type.NONE -> finishActivity(afterTransition)
            Type.CIRCLE -> unRevealActivityWithCircle()
            Type.FADE -> {
                activity.finish()
                // Called right after finish so the fade applies to the closing transition.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    private fun finishActivity(afterTransition: Boolean = true) {
        if (afterTransition) {
            activity.finishAfterTransition()
        } else {
            activity.finish()
        }
    }

    private fun circleRevelationOrigin(): Pair<Int, Int> {
        // Reached only on the CIRCLE path, where revelationType has already confirmed both extras,
        // so the 0 defaults are not expected to apply.
        val x = activity.intent.getIntExtra(EXTRA_CIRCULAR_REVEAL_X, 0)
        val y = activity.intent.getIntExtra(EXTRA_CIRCULAR_REVEAL_Y, 0)

        return x to y
    }

    private fun circleUnRevelationOrigin(): Pair<Int, Int> {
        val x = activity.intent.getIntExtra(EXTRA_CIRCULAR_UNREVEAL_X, 0)
        val y = activity.intent.getIntExtra(EXTRA_CIRCULAR_UNREVEAL_Y, 0)

        return x to y
    }

    // Runs the animation once the content has been laid out, so its size is known
    private fun launchRevealAnimation(animation: () -> Unit) {
        val observer = content.viewTreeObserver
        // A dead observer cannot take listeners; in that case the content is only made visible and
        // no animation runs.
        if (observer?.isAlive == true) {
            observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    animation()
                    // Removing the listener inside the callback makes the animation run once, not
                    // on every later layout.
                    content.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        } else {
            content.visibility = View.VISIBLE
        }
    }

    private fun revealActivityWithCircle(x: Int, y: Int, content: ViewGroup) {
        // Final radius is 1.1 times the longer side; for example, a 1080x1920 content gives 2112.
        val radius = (max(content.width, content.height) * 1.1).toFloat()

        val circularReveal = ViewAnimationUtils.createCircularReveal(
                content,
                x,
                y,
                0f,
                radius
        )
        circularReveal.duration = ANIMATION_DURATION
        circularReveal.interpolator = AccelerateInterpolator()
        // Made visible just before start so the content appears through the growing circle.
        content.visibility = View.VISIBLE

        circularReveal.start()
    }

    private fun unRevealActivityWithCircle() {
        val (x, y) = circleUnRevelationOrigin()
        val radius = (max(content.width, content.height) * 1.1).toFloat()
        // Runs the reveal backwards: from the full radius down to 0 around the exit point.
        ViewAnimationUtils.createCircularReveal(
                content,
                x,
                y,
                radius,
                0f
        ).apply {
            duration = ANIMATION_DURATION
            addListener(object: AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Keeps the content hidden once the circle reaches zero; finishActivity uses
                    // its default here, finishAfterTransition, and overridePendingTransition(0, 0)
                    // turns off the closing window animation.
                    content.visibility = View.INVISIBLE
                    finishActivity()
                    activity.overridePendingTransition(0, 0)
                }
            })
        }.start()
    }
}
