// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.animation.Easing), which no registry
// here serves: only the easing option the code names. The stand-in LineChart does not animate.
package com.github.mikephil.charting.animation

object Easing {
    enum class EasingOption { EaseInOutElastic }
}
