/*
 * Lottie view that loops a bundled loader animation and fades itself in and out, optionally
 * dimming another view at the same time.
 */
package com.beltenex.common.views.widgets

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback

class LoaderAnimationView @JvmOverloads constructor(context: Context, attrSet: AttributeSet? = null, defStyleAttr: Int = 0):
        LottieAnimationView(context, attrSet, defStyleAttr) {

    init {
        setAnimation("animations/loader.json")
        loop(true)
    }

    fun tintColor(color: Int, mode: PorterDuff.Mode) {
        val filter = PorterDuffColorFilter(color, mode)
        clearColorFilter()
        // The "**" key path matches every layer, so the filter tints the whole animation.
        addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER, LottieValueCallback<ColorFilter>(filter))
    }

    fun fadeIn(alphaView: View? = null) {
        // Rewinds to the first frame before playing, because fadeOut cancels playback once its
        // fade ends.
        progress = 0f
        playAnimation()

        alphaView?.animate()?.alpha(0.5f)?.setDuration(200)?.start()
        animate().withStartAction {
            visibility = View.VISIBLE
        }.alpha(0.7f).setDuration(200).start()
    }

    fun fadeOut(alphaView: View? = null) {
        if (alphaView != null) {
            alphaView.animate().alpha(1f).setDuration(200).start()
        }
        animate().withEndAction {
            // Hiding and stopping wait for the fade to end, so the loader stays visible during the
            // 200 ms fade-out.
            visibility = View.INVISIBLE
            cancelAnimation()
        }.alpha(0f).setDuration(200).start()
    }
}
