// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.XAxis), which no registry
// here serves: the x axis and where it sits.
package com.github.mikephil.charting.components

class XAxis : AxisBase() {

    enum class XAxisPosition { TOP, BOTTOM }

    internal var position = XAxisPosition.TOP

    fun setPosition(position: XAxisPosition) {
        this.position = position
    }
}
