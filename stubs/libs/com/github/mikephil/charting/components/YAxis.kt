// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.YAxis), which no registry
// here serves: a y axis, on the left or the right; data sets name the one they are drawn against.
package com.github.mikephil.charting.components

class YAxis(val axisDependency: AxisDependency) : AxisBase() {

    enum class AxisDependency { LEFT, RIGHT }
}
