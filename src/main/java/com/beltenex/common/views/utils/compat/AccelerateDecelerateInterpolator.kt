/*
 * Half-cosine easing: inputs 0, 0.5 and 1 map to 0, 0.5 and 1.
 */
package com.beltenex.common.views.utils.compat

import android.view.animation.Interpolator

class AccelerateDecelerateInterpolator: Interpolator {
    override fun getInterpolation(input: Float): Float {
        return (Math.cos((input + 1) * Math.PI) / 2.0f).toFloat() + 0.5f
    }
}
