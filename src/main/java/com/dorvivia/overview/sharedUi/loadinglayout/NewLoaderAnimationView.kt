/*
 * A Lottie view that plays a looping loader animation from the app's assets, fades itself in and
 * out over 200 ms while optionally dimming a second view, and can tint itself with a Porter-Duff
 * colour filter.
 */
package com.dorvivia.overview.sharedUi.loadinglayout

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import com.airbnb.lottie.LottieAnimationView

class NewLoaderAnimationView @JvmOverloads constructor(context: Context,
                                                       attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = 0) : LottieAnimationView(context, attrs, defStyleAttr) {

    init {
        setAnimation("animations/loader.json")
        loop(true)
    }

    fun fadeIn(alphaView: View? = null) {
        // Rewinding to frame zero before playing makes every show start the animation from its
        // beginning.
        progress = 0f
        playAnimation()
        alphaView?.animate()?.alpha(0.5f)?.setDuration(200)?.start()
        // The view becomes VISIBLE at the start of the fade and settles at 0.7 alpha, not full
        // opacity.
        animate().withStartAction { visibility = View.VISIBLE }.alpha(0.7f).setDuration(200).start()
    }

    fun fadeOut(alphaView: View? = null) {
        alphaView?.animate()?.alpha(1f)?.setDuration(200)?.start()
        // Visibility and cancelling wait for the end action, so the loader stays drawn while its
        // alpha falls to 0.
        animate().withEndAction { visibility = View.INVISIBLE; cancelAnimation() }.alpha(0f).setDuration(200).start()
    }

    fun tintColor(color: Int, mode: PorterDuff.Mode) {
        val filter = PorterDuffColorFilter(color, mode)
        clearColorFilter()
        colorFilter = filter
    }

}
