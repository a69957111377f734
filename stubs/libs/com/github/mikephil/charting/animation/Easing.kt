// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.animation.Easing), which no registry
// here serves: only the easing option the code names. The stand-in LineChart animates with a plain
// accelerate-decelerate curve whatever the option.
package com.github.mikephil.charting.animation

object Easing {
    enum class EasingOption { EaseInOutElastic }
}
