// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.XAxis), which no registry
// here serves: the x axis. The stand-in chart draws no axes, so its position is taken and dropped.
package com.github.mikephil.charting.components

class XAxis : AxisBase() {

    enum class XAxisPosition { BOTTOM }

    fun setPosition(position: XAxisPosition) = Unit
}
